/*
 * Holds an article's href, title and two Link objects read from JSON. With a null object every
 * field stays null; otherwise missing keys give empty strings, and missing objects give Links with
 * null fields.
 */
package com.calrolin.omnimoto.models;

import org.json.JSONObject;

public class Article {

    private String href;
    private String title;
    private Link marca;
    private Link modello;

    public Article(JSONObject obj) {
        if(obj != null) {

            this.href = obj.optString("href");
            this.title = obj.optString("title");
            this.marca = new Link(obj.optJSONObject("marca"));
            this.modello = new Link(obj.optJSONObject("modello"));

        }
    }

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }

    public Link getMarca() {
        return marca;
    }

    public Link getModello() {
        return modello;
    }
}
