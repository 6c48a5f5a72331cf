// Stands in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics is served by no
// registry): breadcrumbs and non-fatal exceptions go to the log (tag "Crashlytics"); nothing is sent.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i("Crashlytics", message);
    }

    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal exception", throwable);
    }
}
