// Stands in for com.google.firebase.perf.metrics.Trace (firebase-perf is served by no registry): measures
// the time from start() to stop() and logs it (tag "FirebasePerformance").
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
    private final String name;
    private long startedAt = -1;

    public Trace(String name) {
        this.name = name;
    }

    public synchronized void start() {
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void stop() {
        if (startedAt >= 0) {
            Log.d("FirebasePerformance", "trace " + name + " took " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
            startedAt = -1;
        }
    }
}
