/*
 * Wraps the app's default SharedPreferences with typed load and save methods. Loads return fixed
 * defaults for missing keys: false, 0, an empty string, or null for string sets. Callers therefore
 * cannot tell a stored zero or empty string from an absent key. Every save goes through one Editor
 * created in the constructor and commits synchronously on the calling thread.
 */
package com.beldario.appid1679.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class MyPreferencesManager {

	Context context;
	SharedPreferences settings;
	SharedPreferences.Editor editor;

	public MyPreferencesManager(Context context) {
		super();
		this.context = context;
		settings = PreferenceManager.getDefaultSharedPreferences(this.context);
		// A single editor is reused by all saves; each save commits it right away.
		editor = settings.edit();
	}

	// Load data

	public boolean loadBooleanPreferences(String key) {
		return settings.getBoolean(key, false);
	}

	public float loadFloatPreferences(String key) {
		return settings.getFloat(key, 0);
	}

	public int loadIntPreferences(String key) {
		return settings.getInt(key, 0);
	}

	public long loadLongPreferences(String key) {
		return settings.getLong(key, 0);
	}

	public String loadStringPreferences(String key) {
		return settings.getString(key, "");
	}
	
	public Set<String> loadStringSet(String key) {
		// Returns null when the key is absent, unlike the other loaders, so callers must check for
		// null.
		return settings.getStringSet(key, null);
	}	

	// Save data

	public void saveBooleanPreferences(String key, boolean value) {
		editor.putBoolean(key, value);
		// commit blocks until the write finishes, and its success flag is ignored here.
		editor.commit();
	}

	public void saveFloatPreferences(String key, float value) {
		editor.putFloat(key, value);
		editor.commit();
	}

	public void saveIntPreferences(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public void saveLongPreferences(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	public void saveStringPreferences(String key, String value) {
		editor.putString(key, value);
		editor.commit();

	}

	public void saveStringSet(String key, Set<String> value) {
		editor.putStringSet(key, value);
		editor.commit();

	}	
}
