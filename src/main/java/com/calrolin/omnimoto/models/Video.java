/*
 * Parses a news video from JSON into its link, title and integer duration, using "" and 0 when a
 * key is missing.
 */
package com.calrolin.omnimoto.models;

import org.json.JSONObject;

/**
 * Modello di dati per il Video di News
 * 
 *
 */
public class Video {

	private String href, title;
	private int duration;
	
	public Video(JSONObject vid){
		
		href = vid.optString("href");
		title = vid.optString("title");
		duration = vid.optInt("duration");
		
	}

	public String getHref() {
		return href;
	}

	public String getTitle() {
		return title;
	}

	public int getDuration() {
		return duration;
	}
	
}
