/*
 * Reads the app's version code and name once, in a lazily created single instance, and compares
 * the code with the one kept in private shared preferences to tell a first run, an upgrade or an
 * unchanged install apart. Creating the instance also stores the new code, so the flags hold only
 * for the process that first sees it.
 */
package com.quarinex.scanner.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.activities.MainActivity;

import app.stats.MainProcessStats;

public class AppVersionProvider {

    private static AppVersionProvider instance = null;
    private String versionName;

    public static AppVersionProvider getInstance() {
        if (instance == null) {
            instance = new AppVersionProvider();
        }
        return instance;
    }

    private boolean freshInstall;
    private boolean justUpgraded;
    private int versionCode;
    public static String TAG = MainActivity.class.getSimpleName();

    private AppVersionProvider() {
        readVersionInfo();
        Logger.logBoolean("freshInstall", freshInstall);
        Logger.logBoolean("justUpgraded", justUpgraded);

        // Runs after readVersionInfo has set the flags, so the run count is reset once per
        // upgrade.
        if (justUpgraded) {
            // Reset the count of finished runs after an upgrade
            MainProcessStats.getInstance().resetNumFinishedRuns();
        }

    }

    private void readVersionInfo() {
        try {
            PackageInfo pInfo = MainApp.getAppContext().getPackageManager().getPackageInfo(MainApp.getAppContext().getPackageName(), 0);
            versionCode = pInfo.versionCode;
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info the minimum code, 10191, still goes through the comparison
            // below.
            versionCode = getMinVersionCode();
            versionName = "unknown";
            Logger.logException(e);
        }

        final SharedPreferences prefs = MainApp.getAppContext().getSharedPreferences("DogScannerPrefsFile", Context.MODE_PRIVATE);

        // -1 means no code was ever stored, which is how a first run is recognised.
        int old = prefs.getInt("version_code", -1);
        if (versionCode == old) {
            freshInstall = false;
            justUpgraded = false;
        } else {
            if (old == -1) {
                freshInstall = true;
                justUpgraded = false;
            } else if (versionCode > old) {
                freshInstall = false;
                justUpgraded = true;
            }

            // Written only when the code changed, so the next start finds equal codes and reports
            // neither flag.
            prefs.edit().putInt("version_code", versionCode).apply();
        }
    }

    public String getPrimaryAbi() {
        // Build.SUPPORTED_ABIS is ordered by preference, so index 0 is the device's preferred ABI.
        return Build.SUPPORTED_ABIS[0];
    }

    /**
     * Creates the provider, which reads and stores the version info, if that has not happened yet.
     */
    public static void initialize() {
        getInstance();
    }

    public static AppVersionProvider getVersionInfo() {
        return getInstance();
    }

    public int getBuildNumber() {
        return versionCode;
    }

    public int getMinVersionCode() {
        return 10191;
    }

    public String getVersionName() {
        return versionName;
    }

}
