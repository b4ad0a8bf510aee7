/*
 * Holds the href, title and thumb of a related item read from JSON. Missing keys become empty
 * strings.
 */
package com.calrolin.omnimoto.models;

import org.json.JSONObject;

public class Correlato {

	private String href;
	private String title;
	private String thumb;
	
	public Correlato(JSONObject from){
		
		this.href = from.optString("href");
		this.title = from.optString("title");
		this.thumb = from.optString("thumb");
		
	}

	public String getHref() {
		return href;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}


	
	
}
