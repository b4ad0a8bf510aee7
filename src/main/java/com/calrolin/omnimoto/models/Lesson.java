/*
 * Builds a lesson from JSON: numeric id and pos, string fields such as slug, title, introtext,
 * text, videoyoutube, img and url, plus photos from the galleria object's foto array. Missing
 * string keys give empty strings and missing numbers give 0.
 */
package com.calrolin.omnimoto.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Lesson {

    private int id;
    private int pos;
    private String slug;
    private String title;
    private String introtext;
    private String text;
    private String videoyoutube;
    private String img;
    private String url;

    private ArrayList<LessonPhoto> photos;


    public Lesson(JSONObject from){
        this.id = from.optInt("id");
        this.pos = from.optInt("pos");

        this.slug = from.optString("slug");
        this.title = from.optString("title");
        this.introtext = from.optString("introtext");
        this.text = from.optString("text");

        this.videoyoutube = from.optString("videoyoutube");
        this.img = from.optString("img");
        this.url = from.optString("url");


        // photos is only created when galleria and its foto array both exist. An empty array gives
        // an empty list, but a missing one leaves null.
        JSONObject gallery = from.optJSONObject("galleria");

        if(gallery != null){
            JSONArray photoArr = gallery.optJSONArray("foto");

            if(photoArr != null){
                photos = new ArrayList<LessonPhoto>();
                // Entries keep the array's order. Each LessonPhoto carries its own pos, which is
                // not used for sorting here.
                for(int i = 0; i < photoArr.length(); i++){
                    photos.add(new LessonPhoto(photoArr.optJSONObject(i)));
                }
            }


        }


    }


    public int getId() {
        return id;
    }

    public int getPos() {
        return pos;
    }

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }

    public String getIntrotext() {
        return introtext;
    }

    public String getText() {
        return text;
    }

    public String getVideoyoutube() {
        return videoyoutube;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<LessonPhoto> getPhotos() {
        return photos;
    }
}
