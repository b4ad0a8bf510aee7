/*
 * Holds one lesson photo read from JSON: its pos, href and description, with missing keys giving 0
 * or empty strings.
 */
package com.calrolin.omnimoto.models;

import org.json.JSONObject;

public class LessonPhoto {

    private int pos;
    private String href;
    private String description;


    public LessonPhoto(JSONObject from){
        this.pos = from.optInt("pos");
        this.href = from.optString("href");
        this.description = from.optString("description");
    }

    public int getPos() {
        return pos;
    }

    public String getHref() {
        return href;
    }

    public String getDescription() {
        return description;
    }
}
