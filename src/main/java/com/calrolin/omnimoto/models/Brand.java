/*
 * Builds a brand from JSON: the top-level id, name, logo and slug, the self href under _links, and
 * one Model per entry of the _links array modello. A null object leaves every field at its default
 * of 0 or null.
 */
package com.calrolin.omnimoto.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Brand {

    private int id;
    private String name;
    private String logo;
    private String slug;
    private String href;
    private ArrayList<ArrayList<String>> bodies;
    private ArrayList<Model> models;


    public Brand(JSONObject from) {

        if(from != null){
        	
            this.id = from.optInt("id");
            this.name = from.optString("name");
            this.logo = from.optString("logo");
            this.slug = from.optString("slug");

            // Without _links, href and models stay null. An absent modello array also leaves
            // models null rather than empty, so callers must check for null.
            JSONObject _links = from.optJSONObject("_links");

            if(_links != null){

                JSONObject self = _links.optJSONObject("self");

                if(self != null)
                    this.href = self.optString("href");

                JSONArray modelsJson = _links.optJSONArray("modello");

                if(modelsJson != null){

                    this.models = new ArrayList<Model>();

                    // Each element goes through optJSONObject, which yields null for entries that
                    // are not objects.
                    for(int i = 0; i < modelsJson.length(); i++)
                        this.models.add(new Model(modelsJson.optJSONObject(i)));

                }
            }

        }

    }

    public int getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getHref() {
        return href;
    }

    public String getSlug() {
        return slug;
    }

    public ArrayList<ArrayList<String>> getBodies() {
        return bodies;
    }

    public ArrayList<Model> getModels() {
        return models;
    }

}
