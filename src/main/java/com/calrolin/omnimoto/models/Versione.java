/*
 * Copies a version's title, link, image and info strings from a JSON object; an absent key yields
 * an empty string, so no getter returns null.
 */
package com.calrolin.omnimoto.models;

import org.json.JSONObject;

/**
 * Modello di dati per la Versione
 * 
 * 
 */
public class Versione {
	
	private String title, href, img, info;

	public Versione(JSONObject vers) {

		title = vers.optString("title");
		
		href = vers.optString("href");
		
		img = vers.optString("img");
		
		info = vers.optString("info");

	}

	public String getTitle() {
		return title;
	}

	public String getHref() {
		return href;
	}

	public String getImg() {
		return img;
	}

	public String getInfo() {
		return info;
	}
	

}
