/*
 * Holds a province's code and name, read from the capitalised keys "Sigla" and "Nome"; absent keys
 * yield empty strings.
 */
package com.calrolin.omnimoto.models;

import org.json.JSONObject;

/**
 * Modello di dati per la Provincia Italiana
 *
 */
public class Provincia {
	private String sigla, nome;
	
	public Provincia(JSONObject provincia) {
		sigla = provincia.optString("Sigla");
		nome = provincia.optString("Nome");
	}

	public String getSigla() {
		return sigla;
	}
	public String getNome() {
		return nome;
	}

}
