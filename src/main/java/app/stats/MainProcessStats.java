/*
 * Holds per-install counters in a SharedPreferences file: finished runs, the time of the last
 * rating request, and whether the intro was completed. The singleton is rebuilt whenever
 * MainApp.getApp() returns a different application object from the one captured at construction.
 * Building it also logs device facts and sets the camera and photo-picker user properties through
 * a fresh AnalyticsLogger. Every change goes through saveInt or saveBoolean, which keeps memory
 * and storage in step.
 */
package app.stats;

import android.content.SharedPreferences;

import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.activities.BaseActivity;
import com.quarinex.scanner.camera.CameraUtils;
import com.quarinex.scanner.utils.EmulatorDetector;
import com.quarinex.scanner.utils.LocaleUtils;
import com.quarinex.scanner.utils.Logger;
import com.quarinex.scanner.utils.MemoryMonitor;
import com.quarinex.scanner.utils.PermissionUtils;

import app.user.AuthUser;

public class MainProcessStats extends PreferencesBase {

	private static final String key_numFinishedRuns = "NUM_FINISHED_RUNS_CURR_VERSION";
	private static final String key_lastRatingRequest = "RATING_REQUESTED_LAST_TIME";
	private static final String key_appIntroCompleted = "APP_INTRO_COMPLETED";

	private static MainProcessStats instance = null;
	private SharedPreferences preferences;
	/** The app these stats belong to; a new Application of the app loads them anew. */
	private final MainApp app = MainApp.getApp();

	private int numFinishedRuns;
	private int lastRatingRequestTime;

	private boolean introCompleted;

	// do not create or modify directly -- use instance instead!
	private MainProcessStats() {
		// loadStats sets the preferences field that getPreferences returns, so it has to run
		// before any load or save.
		loadStats();

		Logger.logBoolean("DEBUG_MODE", false);
		Logger.logString("LANG", LocaleUtils.getCurrentLanguage());

		boolean cameraExists = CameraUtils.hasCamera(MainApp.getAppContext());
		Logger.logBoolean("CAMERA_EXISTS", cameraExists);
		AnalyticsLogger analyticsLogger = new AnalyticsLogger(MainApp.getAppContext());
		analyticsLogger.setCameraExistsProperty(cameraExists);

		boolean photoPickerAvailable = PermissionUtils.isPhotoPickerAvailable();
		Logger.logBoolean("PHOTO_PICKER_AVAILABLE", photoPickerAvailable);
		analyticsLogger.setPhotoPickerProperty(photoPickerAvailable);

		Logger.logLong("HEAP_MAX_MB", MemoryMonitor.getInstance().getMaxHeapMb());

		Logger.logBoolean("FIREBASE_TEST_LAB", EmulatorDetector.isFirebaseTestLab(MainApp.getAppContext()));
		Logger.logBoolean("IS_EMULATOR", EmulatorDetector.isEmulator());
	}

	public static MainProcessStats getInstance() {
		// If the stored app differs from the current one, a new instance is built, which reads the
		// file again and repeats the device logging.
		if (instance == null || instance.app != MainApp.getApp())
			instance = new MainProcessStats();

		return instance;
	}

	private void loadStats() {
		preferences = MainApp.getAppContext().getSharedPreferences(
				"com.quarinex.catscanner.LocalStatsMainProcess.SHARED_PREFERENCES_FILE_NAME", 0);

		numFinishedRuns = loadInt(key_numFinishedRuns, 0);
		// The time is in seconds since the epoch, matching what UserStatistics stores; 0 means the
		// user has never been asked.
		lastRatingRequestTime = loadInt(key_lastRatingRequest, 0);
		introCompleted 	= loadBoolean(key_appIntroCompleted, false);
	}

	@Override
	protected SharedPreferences getPreferences() {
		return preferences;
	}

	public int getNumFinishedRuns() {
		return numFinishedRuns;
	}

	public int getLastRatingRequestTime() {
		return lastRatingRequestTime;
	}

	public boolean isIntroCompleted() {
		return introCompleted;
	}

	// setter
	public void incrementNumFinishedRuns( ){
		numFinishedRuns++;
		saveInt(key_numFinishedRuns, numFinishedRuns);
	};

	public void setIntroCompleted( ){
		introCompleted = true;
		saveBoolean(key_appIntroCompleted, true);
	};

	/**
	 * Copies the current user's stored request time into this install's record, or 0 when no one
	 * is signed in, then logs that the dialog was shown. The user's time must already be set by
	 * the caller, as UserStatistics.showRatingRequest does just before calling this.
	 */
	public void onRatingRequested(BaseActivity baseActivity) {
		if (AuthUser.getCurrentUser() != null) {
			lastRatingRequestTime = AuthUser.getCurrentUser().getStats().getLastRatingRequestTime();
		} else {
			lastRatingRequestTime = 0;
		}
		saveInt(key_lastRatingRequest, lastRatingRequestTime);
		baseActivity.getAnalyzer().logRatingDialogShown();
	}

	public void resetNumFinishedRuns(){
		// Resets only this install's count; the per-user count kept in UserStatistics is left
		// unchanged.
		numFinishedRuns = 0;
		saveInt(key_numFinishedRuns, numFinishedRuns);
	}
}
