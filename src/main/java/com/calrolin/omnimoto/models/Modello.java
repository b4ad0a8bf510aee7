/*
 * Builds a model entry from JSON: name, segmento and img, plus a Versione for each element of
 * _links.versione and a Brand for each element of _links.marca.
 */
package com.calrolin.omnimoto.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Modello {

    private String name;
    private String segmento;
    private String img;

    private ArrayList<Versione> versioni;
    private ArrayList<Brand> marche;
    
    

    public Modello(JSONObject from) {

        this.name = from.optString("name");
        this.segmento = from.optString("segmento");
        this.img = from.optString("img");



        JSONObject _links = from.optJSONObject("_links");

        // Without _links, both lists stay null.
        if(_links != null){

            JSONArray versioniArr = _links.optJSONArray("versione");

            // Each list is created only when its array exists, so an empty array gives an empty
            // list and a missing one leaves null. The two lists are filled independently.
            if(versioniArr != null){
                this.versioni = new ArrayList<Versione>();
                for(int i = 0; i < versioniArr.length(); i++)
                    this.versioni.add(new Versione(versioniArr.optJSONObject(i)));
            }


            JSONArray marcaArr = _links.optJSONArray("marca");

            if(marcaArr != null) {
                this.marche = new ArrayList<Brand>();
                // Brand accepts null, so non-object marca entries become empty Brand objects
                // rather than failing.
                for(int i = 0; i < marcaArr.length(); i++)
                    this.marche.add(new Brand(marcaArr.optJSONObject(i)));
            }
        }



    }

    public String getName() {
        return name;
    }

    public String getSegmento() {
        return segmento;
    }

    public String getImg() {
        return img;
    }

    public ArrayList<Versione> getVersioni() {
        return versioni;
    }

    public ArrayList<Brand> getMarche() {
        return marche;
    }

}
