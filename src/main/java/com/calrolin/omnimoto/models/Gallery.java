/*
 * Builds a photo gallery from JSON: title, year, a Brand from the marca object, and a Photo for
 * each element of _links.photo.
 */
package com.calrolin.omnimoto.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gallery {

    private String title;
    private String year;
    private Brand marca;
    private ArrayList<Photo> photos;



    public Gallery(JSONObject from){

        this.title = from.optString("title");
        this.year = from.optString("year");

        // Brand accepts a null object, so marca is never null, only empty when the key is missing.
        this.marca = new Brand(from.optJSONObject("marca"));

        JSONObject _links = from.optJSONObject("_links");

        if(_links != null){

            JSONArray photosArray = _links.optJSONArray("photo");

            // photos stays null when _links or its photo array is absent.
            if(photosArray != null){

                this.photos = new ArrayList<Photo>();

                for(int i = 0; i < photosArray.length(); i++)
                    this.photos.add(new Photo(photosArray.optJSONObject(i)));

            }

        }


    }


    public String getTitle() {
        return title;
    }

    public String getYear() {
        return year;
    }

    public Brand getMarca() {
        return marca;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }
}
