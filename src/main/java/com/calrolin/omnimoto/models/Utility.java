/*
 * Holds one utility entry parsed from JSON: a position, title, text and image string, with 0 or ""
 * for absent keys.
 */
package com.calrolin.omnimoto.models;

import org.json.JSONObject;

public class Utility {
	
	private int pos;
	private String title, text, img;

	public Utility(JSONObject util){
		
		pos = util.optInt("pos");
		title = util.optString("title");
		text = util.optString("text");
		img = util.optString("img");

	}
	
	
	public int getPos() {
		return pos;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getImg() {
		return img;
	}

}
