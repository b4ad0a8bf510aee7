package com.calrolin.omnimoto.models;

/**
 * Modello di dati per una Occupazione
 *
 */
public class Job {
	private String id, name;

	public Job(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}

}
