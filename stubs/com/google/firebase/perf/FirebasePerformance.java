// Stands in for com.google.firebase.perf.FirebasePerformance (firebase-perf is served by no registry):
// hands out traces that log their duration when stopped; nothing is sent anywhere.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }

    public static Trace startTrace(String traceName) {
        Trace trace = getInstance().newTrace(traceName);
        trace.start();
        return trace;
    }
}
