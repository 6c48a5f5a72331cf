/*
 * Gives subclasses typed load and save helpers over whatever SharedPreferences getPreferences
 * returns, and logs every value read or written under its key.
 */
package app.stats;

import android.content.SharedPreferences;

import com.quarinex.scanner.utils.Logger;

public abstract class PreferencesBase {

	protected abstract SharedPreferences getPreferences();
	
	protected boolean loadBoolean(String key, boolean defaultValue) {
		boolean value = getPreferences().getBoolean(key, defaultValue);
		Logger.logBoolean(key, value);
		return value;
	}

	protected int loadInt(String key, int defaultValue) {
		int value = getPreferences().getInt(key, defaultValue);
		Logger.logInt(key, value);
		return value;
	}
	
	protected void saveInt(String key, int value) {
		Logger.logInt(key, value);
		
		SharedPreferences.Editor editor = getPreferences().edit();

		editor.putInt(key, value);

		// commit writes synchronously and returns once the value is stored, so a read right after
		// a save sees the new value.
		editor.commit();
	}

	protected void saveBoolean(String key, boolean value) {
		Logger.logBoolean(key, value);
		
		SharedPreferences.Editor editor = getPreferences().edit();

		editor.putBoolean(key, value);

		editor.commit();
	}
}
