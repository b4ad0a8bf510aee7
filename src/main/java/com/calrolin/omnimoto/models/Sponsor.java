/*
 * Reads a home sponsor's title, link, image and icon URLs from a JSON object into fixed fields.
 */
package com.calrolin.omnimoto.models;

import org.json.JSONObject;

/**
 * Modello di dati per lo Sponsor della home
 *
 */
public class Sponsor {
	private String title, href, imgUrl, iconImageUrl;

	/**
	 * optString yields an empty string for a missing key, so absent fields never cause an
	 * exception here.
	 */
	public Sponsor(JSONObject sponsor) {
		title = sponsor.optString("title");
		href = sponsor.optString("href");
		imgUrl = sponsor.optString("img");
		iconImageUrl = sponsor.optString("icon");
	}

	public String getTitle() {
		return title;
	}
	public String getHref() {
		return href;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getIconImageUrl() {
		return iconImageUrl;
	}

}
