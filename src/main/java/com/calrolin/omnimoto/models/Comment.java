/*
 * Holds one comment parsed from JSON and formats its age relative to now for display.
 */
package com.calrolin.omnimoto.models;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

import org.json.JSONObject;

public class Comment {
	
	private String href;
	private String author;
	private String title;
	private String text;
	private long timestamp;
	
	public Comment(JSONObject from){
		
		this.href = from.optString("href");
		this.author = from.optString("author");
		this.title = from.optString("title");
		this.text = from.optString("text");
		this.timestamp = from.optLong("timestamp");
		// The JSON timestamp is taken as seconds and turned into milliseconds, so 1500 becomes
		// 1500000. A missing or zero value falls back to the current time, so the comment reads as
		// just posted.
		if(this.timestamp == 0){
			Date d = new Date();
			this.timestamp = d.getTime();
		}else
			this.timestamp *= 1000;
	}

	public String getHref() {
		return href;
	}

	public String getAuthor() {
		return author;
	}

	public String getTitle() {
		return title;
	}
	
	public String getText() {
		return text;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	
	/**
	 * Uses minute resolution; anything older than a week shows as an absolute date.
	 */
	public String getTimeAgo(Context c){
		
		return DateUtils.getRelativeDateTimeString(c, timestamp, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0).toString();
		
	}
	
	
}
