/*
 * Keeps one persisted counter, the number of classification processes killed before they finished,
 * in its own SharedPreferences file. The lazily created singleton reads the counter once at
 * construction, and each increment writes it straight back through PreferencesBase.
 */
package app.stats;

import android.content.SharedPreferences;

import com.quarinex.scanner.MainApp;

public class ClassificationProcessStats extends PreferencesBase {

	private static final String key_numProcessesKilledBeforeFinished = "NUM_PROCESS_KILLED_BEFORE_FINISHED";

	private static ClassificationProcessStats instance = null;
	private SharedPreferences preferences;
	
	private int numKilledBeforeFinished;
	
	private ClassificationProcessStats() {
		loadStats();
	}

	public static ClassificationProcessStats getInstance() {
		if (instance == null)
			instance = new ClassificationProcessStats();

		return instance;
	}
	
	private void loadStats() {
		// This file must be opened before loadInt runs, because getPreferences returns this field.
		preferences = MainApp.getAppContext().getSharedPreferences(
				"com.quarinex.catscanner.LocalStatsClassificationProcess.SHARED_PREFERENCES_FILE_NAME", 0);
		
		// A missing key reads as 0, so a fresh install starts counting at zero.
		numKilledBeforeFinished 	= loadInt(key_numProcessesKilledBeforeFinished, 0);
	}

	/**
	 * Drops the cached instance, so the next call to getInstance() reloads the stats.
	 */
	public static void resetInstance() {
		instance = null;
	}
	
	@Override
	protected SharedPreferences getPreferences() {
		return preferences;
	}

	// getter and setters
	public int getNumKilledBeforeFinished() {
		return numKilledBeforeFinished;
	}

	public void incrementNumKilledBeforeFinished( ){
		numKilledBeforeFinished++;
		// The in-memory count and the stored value move together; the write is committed inside
		// saveInt.
		saveInt(key_numProcessesKilledBeforeFinished, numKilledBeforeFinished);
	};

}
