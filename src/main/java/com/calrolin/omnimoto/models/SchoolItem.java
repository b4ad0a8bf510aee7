/*
 * Maps a school entry from a flat JSON object into five strings: name, slug, button image, link
 * and intro text. A missing key becomes an empty string, not null.
 */
package com.calrolin.omnimoto.models;

import org.json.JSONObject;

public class SchoolItem {
	
	private String slug, nome, imgButton, href, introText;

	public SchoolItem(JSONObject obj){
		
		nome = obj.optString("nome");
		
		slug = obj.optString("slug");
		
		imgButton = obj.optString("img_button");
		
		href = obj.optString("href");
		
		introText = obj.optString("intro_text");

	}

	public String getNome() {
		return nome;
	}
	
	public String getSlug() {
		return slug;
	}

	public String getImgButton() {
		return imgButton;
	}

	public String getHref() {
		return href;
	}

	public String getIntroText() {
		return introText;
	}

}
