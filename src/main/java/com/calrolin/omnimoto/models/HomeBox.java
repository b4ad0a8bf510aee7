/*
 * Holds the title, link and image URL of one home-page box, plus a selection flag that the UI can
 * toggle.
 */
package com.calrolin.omnimoto.models;

/**
 * Modello di dati per un box della home
 *
 */
public class HomeBox {
	private String title, href, imageUrl;
	/**
	 * Not set by the constructor, so it stays 0.
	 */
	private int imageResource;
	private boolean selected;

	public HomeBox(String title, String href, String imageUrl) {
		this.title = title;
		this.href = href;
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public int getImageResource() {
		return imageResource;
	}
	public boolean isSelected() {
		return selected;
	}
	/**
	 * The only mutable state; the other fields are fixed at construction.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
