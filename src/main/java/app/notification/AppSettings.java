/*
 * Keeps the app's user and device settings as key-value pairs in one private SharedPreferences
 * file, reached through the shared instance that getInstance returns. Each setter opens an editor,
 * writes one key and calls commit, so a getter called right afterwards sees the new value. Each
 * getter supplies its own default when the key was never written. A few values are more than plain
 * flags: the frame count is checked before it is stored, and enabling offline mode also asks
 * DownloadService for data. Offline mode reads as active only with a billing unlock, and retention
 * reminder flags use one key per reminder type.
 */
package app.notification;

import android.content.SharedPreferences;

import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.camera.FlashMode;
import com.quarinex.scanner.services.DownloadService;
import com.quarinex.scanner.shopping.BillingHelperProvider;
import com.quarinex.scanner.utils.Logger;
import com.quarinex.scanner.utils.Preconditions;

import app.stats.ClassificationProcessStats;

/// Stores data that describe the configuration of the app.

/// Implemented using the shared preferences system (so it is
/// more like a persistent data storage with direct access, rather than
/// variables that need to loaded first).
/// Calls are persistent and not encrypted.
public class AppSettings {

    /// Logging
    private final static String TAG = "b";

    /// Static attributes
    // Used to fill attributes with default values if no preferences exist yet
    public static final String DEFAULT_OFFLINE_DATA_KEY = null;
    /**
     * The flash mode is stored as the int from FlashMode.getValue and turned back with
     * FlashMode.fromValue, so this default is the int of OFF rather than the enum itself.
     */
    public static final int DEFAULT_FLASH_MODE = FlashMode.OFF.getValue();

    /// Attributes
    private static AppSettings instance = null;
    /**
     * Opened in the constructor; every getter and setter reads or writes it directly, and no
     * setting is cached in a field.
     */
    private SharedPreferences preferences;
    /** The app these settings belong to; a new Application of the app reads them anew. */
    private final MainApp app = MainApp.getApp();

    /// Constructor / initializer
    private AppSettings() {
        // MODE_PRIVATE keeps the file to this app; if the file name changes, every stored setting
        // reads back as its default.
        preferences = MainApp
                .getAppContext()
                .getSharedPreferences("com.quarinex.catscanner.Settings.UserSettings", android.content.Context.MODE_PRIVATE);
    }

    public static AppSettings getInstance() {
        // A new instance is built on first use and also when MainApp.getApp() returns a different
        // object than the one captured in the app field, so the settings are reopened from the
        // current app's context.
        if (instance == null || instance.app != MainApp.getApp()) {
            Logger.info(TAG, "Initializing the Settings singleton.");
            instance = new AppSettings();
        }
        return instance;
    }

    /// Setters
    public void setFramesNumber(int framesNumber) {
        // Values below 2 are rejected before anything is written, so 1, 0 and negatives leave the
        // stored count unchanged; getFramesNumber falls back to 10 when nothing is stored.
        if (framesNumber < 2) {
            throw new IllegalArgumentException("Frame number should " +
                    "not be less than 2, but is " + framesNumber);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("FRAMES_NUMBER", framesNumber);
        // commit writes synchronously and returns once the value is saved, unlike apply.
        editor.commit();
    }

    public void setLastAppUseTimestamp(long now) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("LAST_APP_USE_TIMESTAMP", now);
        editor.commit();
    }

    public void setLastRetentionReminderTimestamp(long now) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("LAST_RETENTION_REMINDER_TIMESTAMP", now);
        editor.commit();
    }

    public void noteMultipleGalleryInputs() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("MULTIPLE_GALLERY_IMAGES_SELECTED_ONCE", true);
        editor.commit();
    }

    public void setIsOfflineModeActive(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("OFFLINE_MODE_ENABLED", enabled);
        editor.commit();
        // The flag is committed before the download is requested, so any read of
        // OFFLINE_MODE_ENABLED during that request already sees true; disabling requests nothing.
        if (enabled) {
            Logger.info(TAG, "Automatically triggering the download of missing offline data, " +
                    "because the offline mode has just been enabled.");
            DownloadService.requestDownloadIfAppropriate();
        }
    }

    public void setPendingRetentionReminder(String reminderType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PENDING_RETENTION_REMINDER", reminderType);
        editor.commit();
    }

    public void setRetentionReminderShown(String reminderType) {
        SharedPreferences.Editor editor = preferences.edit();
        // There is one key per reminder type: for type "x" the key is
        // "RETENTION_REMINDER_SHOWN_x". wasRetentionReminderShown builds the same key, so both
        // calls must use the identical type string.
        editor.putBoolean("RETENTION_REMINDER_SHOWN_" + reminderType, true);
        editor.commit();
    }

    public void setSocialFeedOpenedOnce() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("SOCIAL_FEED_OPENED_ONCE", true);
        editor.commit();
    }

    /**
     * Shares the FRONT_CAMERA_ENABLED key with enableFrontCamera and isFrontCameraEnabled, whose
     * default is false, so the front camera reads as disabled until enableFrontCamera has run.
     */
    public void disableFrontCamera() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FRONT_CAMERA_ENABLED", false);
        editor.commit();
    }

    public void disableVideoMode() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("VIDEO_MODE_ENABLED", false);
        editor.commit();
    }

    public void setOfflineModeHasBeenDisabledManuallyOnce() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("OFFLINE_MODE_HAS_BEEN_DISABLED_MANUALLY_ONCE", true);
        editor.commit();
    }

    public void enableFrontCamera() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FRONT_CAMERA_ENABLED", true);
        editor.commit();
    }

    public void enableOfflineMode() {
        // Goes through setIsOfflineModeActive, so it also requests the offline data download.
        setIsOfflineModeActive(true);
    }

    public void enableVideoMode() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("VIDEO_MODE_ENABLED", true);
        editor.commit();
    }

    /// Getters
    public String getCurrentOfflineDataKey() {
        // Returns null, the default, until setCurrentOfflineDataKey has stored a key.
        return preferences.getString("CURRENT_OFFLINE_DATA_KEY", DEFAULT_OFFLINE_DATA_KEY);
    }

    public FlashMode getFlashMode() {
        return FlashMode.fromValue(preferences.getInt("FLASH_MODE", DEFAULT_FLASH_MODE));
    }

    public int getFramesNumber() {
        return preferences.getInt("FRAMES_NUMBER", 10);
    }

    public long getLastAppUseTimestamp() {
        return preferences.getLong("LAST_APP_USE_TIMESTAMP", 0L);
    }

    public long getLastRetentionReminderTimestamp() {
        return preferences.getLong("LAST_RETENTION_REMINDER_TIMESTAMP", 0L);
    }

    public String getPendingRetentionReminder() {
        // null means no reminder type has been stored as pending.
        return preferences.getString("PENDING_RETENTION_REMINDER", null);
    }

    /**
     * Once the user has picked several gallery images at a time, the crop info for a single
     * gallery image is no longer shown.
     */
    public boolean isGalleryCropInfoDisabled() {
        return preferences.getBoolean("MULTIPLE_GALLERY_IMAGES_SELECTED_ONCE", false);
    }

    public boolean isMainProcessClassification() {
        return preferences.getBoolean("FORCE_CLASSIFICATION_IN_MAIN_PROCESS", false);
    }

    public boolean wasOfflineModeDisabledManuallyOnce() {
        return preferences.getBoolean("OFFLINE_MODE_HAS_BEEN_DISABLED_MANUALLY_ONCE", false);
    }

    public boolean isDownloadWithWifiOnly() {
        // Defaults to true, so downloads count as Wi-Fi only until setDownloadWithWifiOnly stores
        // otherwise.
        return preferences.getBoolean("DOWNLOAD_WITH_WIFI_ONLY", true);
    }

    public boolean isFrontCameraEnabled() {
        return preferences.getBoolean("FRONT_CAMERA_ENABLED", false);
    }

    // Offline mode counts as active only if it is unlocked and switched on.
    public boolean isOfflineModeActive() {
        return BillingHelperProvider.getInstance().isOfflineModeUnlocked() && preferences.getBoolean("OFFLINE_MODE_ENABLED", false);
    }

    public boolean wasRetentionReminderShown(String reminderType) {
        return preferences.getBoolean("RETENTION_REMINDER_SHOWN_" + reminderType, false);
    }

    public boolean wasSocialFeedOpenedOnce() {
        return preferences.getBoolean("SOCIAL_FEED_OPENED_ONCE", false);
    }

    public boolean getVideoModeActive() {
        // Unlike the front camera, video mode defaults to enabled when nothing is stored.
        return preferences.getBoolean("VIDEO_MODE_ENABLED", true);
    }

    /**
     * Where classifications run and how often the separate process died, for error reports.
     */
    public String getClassificationProcessInfo() {
        return "mainProcessClassification=" + isMainProcessClassification()
                + ", processesKilledBeforeFinished=" + ClassificationProcessStats.getInstance().getNumKilledBeforeFinished();
    }

    public void setMainProcessClassification(boolean enable) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FORCE_CLASSIFICATION_IN_MAIN_PROCESS", enable);
        editor.commit();
    }

    public void setCurrentOfflineDataKey(String newOfflineDataKey) {
        // The key is passed to Preconditions.checkNotNull before the editor is opened, so the null
        // check runs ahead of any write.
        Preconditions.checkNotNull(newOfflineDataKey, "newOfflineDataKey");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("CURRENT_OFFLINE_DATA_KEY", newOfflineDataKey);
        editor.commit();
    }

    public boolean isProfanityFilterEnabled() {
        return preferences.getBoolean("PROFANITY_FILTER_ENABLED", false);
    }

    public void setProfanityFilterEnabled(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("PROFANITY_FILTER_ENABLED", enabled);
        editor.commit();
    }

    public void setDownloadWithWifiOnly(boolean downloadWifiOnly) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("DOWNLOAD_WITH_WIFI_ONLY", downloadWifiOnly);
        editor.commit();
    }

    public void setFlashMode(FlashMode flashMode) {
        SharedPreferences.Editor editor = preferences.edit();
        // flashMode must be non-null, since getValue is called on it before the write.
        editor.putInt("FLASH_MODE", flashMode.getValue());
        editor.commit();
    }
}
