/*
 * Holds a video's metadata read from one JSON object: title, provider, description, external ids
 * for the video and its playlist, thumbnail and large image URLs, and duration.
 */
package com.calrolin.omnimoto.models;

import org.json.JSONObject;

public class DetailVideo {

	private String title;
	private String provider;
	private String description;
	private String external_id;
	private String external_id_playlist;
	private String img_video_thumb;
	private String img_video_big;


	private int duration;



	/**
	 * Every key is read with opt accessors, so absent strings become empty strings and an absent
	 * duration becomes 0 rather than throwing.
	 */
	public DetailVideo(JSONObject from){
		this.title = from.optString("title");
		this.provider = from.optString("provider");
		this.description = from.optString("description");
		this.external_id = from.optString("external_id");
		this.external_id_playlist = from.optString("external_id_playlist");
		this.img_video_thumb = from.optString("img_video_thumb");
		this.img_video_big = from.optString("img_video_big");



		this.duration = from.optInt("duration");

	}


	public String getProvider() {
		return provider;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getExternal_id() {
		return external_id;
	}

	public String getExternal_id_playlist() {
		return external_id_playlist;
	}

	public String getImg_video_thumb() {
		return img_video_thumb;
	}

	public String getImg_video_big() {
		return img_video_big;
	}

	public int getDuration() {
		return duration;
	}

}
