package com.quarinex.scanner.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quarinex.scanner.MainApp;

import config.AppConstants;

/**
 * Works out once per process whether the app came from the Google Play installer, and opens its
 * store page.
 */
public class AppInstallInfo {
    public static String TAG = "d";

    /**
     * The source from where the app is installed.
     */
    private enum InstallSource { GOOGLE_PLAY, UNKNOWN }

    private static AppInstallInfo instance;
    private InstallSource installSource;

    /**
     * Lazily created on first use. The install source is read only in the constructor, so it stays
     * fixed for the process lifetime.
     */
    public static AppInstallInfo getInstance() {
        if (instance == null) {
            instance = new AppInstallInfo();
        }
        return instance;
    }

    private AppInstallInfo() {

        Context context  = MainApp.getAppContext();

        String packageName = context.getPackageName();
        // The result may be null when no installer is recorded; that case counts as UNKNOWN.
        String installerPackageName = context.getPackageManager().getInstallerPackageName(packageName);

        // Figure out from which market we are installed (Android calls it 'installerPackageName').
        if (installerPackageName == null) {
            installSource = InstallSource.UNKNOWN;
        }
        else if ("com.android.vending".equals(installerPackageName)) {
            installSource = InstallSource.GOOGLE_PLAY;
        }
        else {
            installSource = InstallSource.UNKNOWN;
        }

        AppConstants.ensureInitialized();
        if (AppConstants.isLoggingEnabled()) {
            Logger.log(TAG, "Initializing the AppStoreController:");
            Logger.log(TAG, "Installation source: " + installSource);
            Logger.log(TAG, "InstallerPackageName: " + installerPackageName);
            Logger.log(TAG, "Flavor name: catscannerGooglePlay");
            Logger.log(TAG, "IsGoogleFlavor: " + isGoogleFlavor());
        }
    }

    public boolean isInstalledFromGooglePlay() {
        return  installSource == InstallSource.GOOGLE_PLAY;
    }

    /**
     * Always true here, whatever the actual install source.
     */
    public boolean isGoogleFlavor() {
        return  true;
    }
    /**
     * Launches the Google Play store page of the given package so users can
     * e.g. rate or buy premium. Falls back to the store's web page if the store app
     * can't be opened.
     *
     * @param cornerContext should be the activity from where the (e.g. purchase) feature get's opened.
     */
    public void openAppStorePage(String packageName, Context cornerContext) {
        Preconditions.checkNotNull(packageName, "packageName");
        Preconditions.checkNotNull(cornerContext, "context must not be null");

        // If no app handles the market: scheme, the web page is opened instead. If that also has
        // no handler, the exception propagates.
        try {
            // Try to start the play store.
            cornerContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException f) {
            // Fallback if play store isn't available.
            cornerContext.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
            ));
        }
    }
}
