/*
 * Maps one gallery photo from JSON, taking its 800 and 1280 image URLs from fixed positions in the
 * "dimensions" array.
 */
package com.calrolin.omnimoto.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Modello di dati per la Foto della Galleria
 * 
 *
 */
public class Photo {
	
	private String href, title, thumbnail, image800, image1280;
	
	private int position;
	
	public Photo(JSONObject item){
		
		href = item.optString("href");
		title = item.optString("title");
		thumbnail = item.optString("thumbnail");
		position = item.optInt("position");
		
		// Controlla dimensioni
		JSONArray dimensions = item.optJSONArray("dimensions");
		if(dimensions != null) {

			// Index 0 is never read; e.g. [{}, {"800":"a.jpg"}, {"1280":"b.jpg"}] gives image800
			// "a.jpg" and image1280 "b.jpg".
			JSONObject photo800 = dimensions.optJSONObject(1);
			JSONObject photo1280 = dimensions.optJSONObject(2);

			// A missing array or entry leaves the image field null, whereas a present entry
			// lacking the key gives "".
			if(photo800 != null)
				image800 = photo800.optString("800");
			
			if(photo1280 != null){
				image1280 = photo1280.optString("1280");
			}
		}

	}
	

	public String getHref() {
		return href;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getImage800() {
		return image800;
	}

	public String getImage1280() {
		return image1280;
	}
	

	public int getPosition() {
		return position;
	}

}
