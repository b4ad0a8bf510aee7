/*
 * Wraps a private SharedPreferences file: stores and clears the logged-in user's id, username and
 * salt, and offers plain int and string accessors for other keys. Every write uses commit, so it
 * completes before the method returns.
 */
package com.calrolin.omnimoto.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferenze dell'app: lo stato del login e la credenziale che WSManager invia.
 */
public class PreferencesManager {

	private SharedPreferences prefs;

	public PreferencesManager(Context context) {
		prefs = context.getSharedPreferences("OmniMotoPreferences", Context.MODE_PRIVATE);
	}

	public boolean isUserAuthenticated() {
		// Login is judged only by whether the salt key exists, whatever the id or username hold.
		return prefs.contains("OmniAutoSalt");
	}

	public void saveUserSettings(String userId, String username, String salt) {
		prefs.edit().putString("OmniAutoUserId", userId).putString("OmniAutoUsername", username)
				.putString("OmniAutoSalt", salt).commit();
	}

	public void logout() {
		// Also clears the first- and last-name keys, which saveUserSettings does not write.
		prefs.edit().remove("OmniAutoUserId").remove("OmniAutoUsername").remove("OmniAutoSalt")
				.remove("OmniAutoFirstName").remove("OmniAutoLastName").commit();
	}

	/**
	 * SharedPreferences throws ClassCastException if the key holds a non-int value.
	 */
	public int getIntPreference(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putIntPreference(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public String getStringPreference(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putStringPreference(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
