/*
 * Builds driving-school content from JSON: Lesson objects from the "lezioni" array and Utility
 * objects from the array nested at "utilities.utility".
 */
package com.calrolin.omnimoto.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Modello di dati per la Scuola Guida
 * 
 *
 */
public class School {
	
	private ArrayList<Lesson> lezioni;
	private ArrayList<Utility> utilities;

	public School(JSONObject school){
		
		JSONArray lessons = school.optJSONArray("lezioni");
		// Both lists are allocated before their null checks, so the getters return empty lists,
		// not null, when data is missing.
		lezioni = new ArrayList<Lesson>();
		
		if(lessons != null){
			
			for(int k = 0; k < lessons.length(); k++){
				Lesson les = new Lesson(lessons.optJSONObject(k));
				lezioni.add(les);
			}
			
		}

		JSONObject utility = school.optJSONObject("utilities");
		utilities = new ArrayList<Utility>();
		
		if(utility != null){
			
			// The array is read one level down, so a top-level "utility" array is ignored.
			JSONArray utils = utility.optJSONArray("utility");
			
			if(utils != null){
				
				for(int k = 0; k < utils.length(); k++){
					Utility util = new Utility(utils.optJSONObject(k));
					utilities.add(util);
				}
				
			}
			
		}

	}

	public ArrayList<Lesson> getLezioni() {
		return lezioni;
	}

	public ArrayList<Utility> getUtilities() {
		return utilities;
	}

}
