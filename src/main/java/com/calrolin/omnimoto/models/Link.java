/*
 * Holds an href and title read from JSON. A null object leaves both null instead of empty strings.
 */
package com.calrolin.omnimoto.models;

import org.json.JSONObject;

public class Link {

    private String href;
    private String title;

    public Link(JSONObject obj) {

        if(obj != null){

            this.href = obj.optString("href");
            this.title = obj.optString("title");
        }
    }

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }

}
