/*
 * Holds a model's title, href and image read from JSON, with the image taken from the immagine
 * key. Missing keys give empty strings.
 */
package com.calrolin.omnimoto.models;

import java.util.ArrayList;

import org.json.JSONObject;

public class Model {

    private String title;
    private String href;
    private String img;
    private ArrayList<ArrayList<String>> bodies;


    public Model(JSONObject from) {

        this.title = from.optString("title");
        this.img = from.optString("immagine");
        this.href = from.optString("href");
        

    }


    public String getTitle() {
        return title;
    }


    public String getImg() {
        return img;
    }


    public String getHref() {
        return href;
    }


	public ArrayList<ArrayList<String>> getBodies() {
		return bodies;
	}

}
