// Stands in for com.crashlytics.android.Crashlytics, the old Fabric Crashlytics SDK (served by no
// registry): its static calls go to the log; nothing is sent.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private Crashlytics() {
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal exception", throwable);
    }
}
