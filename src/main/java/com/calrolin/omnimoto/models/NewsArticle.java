/*
 * Turns one news article's JSON into a read-only object. The constructor copies the plain fields,
 * then, only when a "_links" object is present, converts its "comment_new" object and its
 * "rubrica", "marca", "modello", "gallery", "correlati", "video" and "comment" arrays into Link,
 * Correlato, Video and Comment objects. Parsing happens once, in the constructor, and the getters
 * only return what it stored. Absent keys give empty strings or 0 through the opt accessors
 * instead of exceptions.
 */
package com.calrolin.omnimoto.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Modello di dati per l'Articolo di News
 * 
 *
 */
public class NewsArticle {
	
	private String title, subtitle, imgThumb, imgBig, dateTime, text, weburl;
	/**
	 * Copied as given, not computed from the lists, so "nOfVideos" may differ from
	 * getVideo().size().
	 */
	private int numPhotos, numVideos, totalComments;
	
	private Link commentNew;
	
	/**
	 * These lists, commentNew, correlati, video and commenti stay null if "_links" is absent;
	 * otherwise every list is non-null, possibly empty.
	 */
	private ArrayList<Link> rubrica, marca, modello, gallery;
	private ArrayList<Correlato> correlati;
	private ArrayList<Video> video;
	private ArrayList<Comment> commenti;

	public NewsArticle(JSONObject article){
		
		this.title = article.optString("title");
		this.subtitle = article.optString("subtitle");
		
		this.imgThumb = article.optString("img_evidenza_thumb");
		this.imgBig = article.optString("img_evidenza_big");
		
		this.dateTime = article.optString("date_time");
		this.text = article.optString("text");
		this.weburl = article.optString("web_url");
		
		this.numPhotos = article.optInt("nOfPhotos");
		this.numVideos = article.optInt("nOfVideos");
		this.totalComments = article.optInt("total_comments");
		
		JSONObject links = article.optJSONObject("_links");
		
		// This check guards only "_links" itself; each array inside it gets its own null check
		// below.
		if(links != null){
			
			// Comment_New Link
			this.commentNew = new Link(links.optJSONObject("comment_new"));
			
			// Rubrica
			JSONArray rubricaArray = links.optJSONArray("rubrica");
			// Created before the null check so a missing "rubrica" array gives an empty list; each
			// array below follows the same pattern.
			this.rubrica = new ArrayList<Link>();
			
			if(rubricaArray != null){
				
				for(int k = 0; k < rubricaArray.length(); k++){
					// optJSONObject(k) yields null for an entry that is not a JSON object, and
					// that null goes straight to the Link constructor.
					Link link = new Link(rubricaArray.optJSONObject(k));
					rubrica.add(link);
				}
				
			}
			
			// Marca
			JSONArray marcaArray = links.optJSONArray("marca");
			this.marca = new ArrayList<Link>();
			
			if(marcaArray != null){
				
				for(int k = 0; k < marcaArray.length(); k++){
					Link link = new Link(marcaArray.optJSONObject(k));
					marca.add(link);
				}
				
			}
			
			
			// Modello
			JSONArray modelloArray = links.optJSONArray("modello");
			this.modello = new ArrayList<Link>();
			
			if(modelloArray != null){
				
				for(int k = 0; k < modelloArray.length(); k++){
					Link link = new Link(modelloArray.optJSONObject(k));
					modello.add(link);
				}
				
			}
			
			// Gallery
			JSONArray galArray = links.optJSONArray("gallery");
			this.gallery = new ArrayList<Link>();
			
			if(galArray != null){
				
				for(int k = 0; k < galArray.length(); k++){
					Link link = new Link(galArray.optJSONObject(k));
					gallery.add(link);
				}
				
			}
			
			
			// Correlati
			JSONArray correlatiArray = links.optJSONArray("correlati");
			this.correlati = new ArrayList<Correlato>();
			
			if(correlatiArray != null){
				
				for(int k = 0; k < correlatiArray.length(); k++){
					Correlato cor = new Correlato(correlatiArray.optJSONObject(k));
					correlati.add(cor);
				}
				
			}
			
			// Video
			JSONArray videoArray = links.optJSONArray("video");
			this.video = new ArrayList<Video>();
			
			if(videoArray != null){
				
				for(int k = 0; k < videoArray.length(); k++){
					Video vid = new Video(videoArray.optJSONObject(k));
					video.add(vid);
				}
				
			}
			
			// Commenti
			JSONArray commArray = links.optJSONArray("comment");
			// Read from "comment", a different key from the single "comment_new" object read
			// above.
			this.commenti = new ArrayList<Comment>();
			
			if(commArray != null){
				
				for(int k = 0; k < commArray.length(); k++){
					Comment comm = new Comment(commArray.optJSONObject(k));
					commenti.add(comm);
				}
				
			}
			
		}

	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getImgThumb() {
		return imgThumb;
	}

	public String getImgBig() {
		return imgBig;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getText() {
		return text;
	}

	public String getWeburl() {
		return weburl;
	}

	public Link getCommentNew() {
		return commentNew;
	}

	/**
	 * Each list getter returns the stored list itself, so a caller's changes are seen by every
	 * other holder of this article.
	 */
	public ArrayList<Link> getRubrica() {
		return rubrica;
	}

	public ArrayList<Link> getMarca() {
		return marca;
	}

	public ArrayList<Link> getModello() {
		return modello;
	}

	public ArrayList<Link> getGallery() {
		return gallery;
	}

	public ArrayList<Correlato> getCorrelati() {
		return correlati;
	}

	public ArrayList<Video> getVideo() {
		return video;
	}

	public int getTotalComments() {
		return totalComments;
	}

	public int getNumVideos() {
		return numVideos;
	}

	public int getNumPhotos() {
		return numPhotos;
	}

	public ArrayList<Comment> getCommenti() {
		return commenti;
	}
	
	
	

}
