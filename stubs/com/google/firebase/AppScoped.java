// Part of the Firebase stand-ins in stubs/ (no registry serves firebase-firestore, -storage, -functions,
// -auth, -config, -messaging): holds each stand-in's getInstance() object once per running Application,
// as the real SDK holds it per FirebaseApp, so a new Application (each Robolectric test) starts empty.
package com.google.firebase;

import android.app.ActivityThread;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

public final class AppScoped {
    private static final Object NO_APPLICATION = new Object();
    private static final Map<Object, Map<Class<?>, Object>> INSTANCES = new WeakHashMap<>();

    private AppScoped() {
    }

    public static synchronized <T> T get(Class<T> type, Supplier<T> create) {
        Object app = currentApplication();
        Map<Class<?>, Object> ofApp = INSTANCES.computeIfAbsent(app == null ? NO_APPLICATION : app, k -> new HashMap<>());
        Object instance = ofApp.get(type);
        if (instance == null) {
            instance = create.get();
            ofApp.put(type, instance);
        }
        return type.cast(instance);
    }

    /** The running Application, or null outside an Android process. */
    public static android.app.Application currentApplication() {
        try {
            return ActivityThread.currentApplication();
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }
}
