// Stands in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging is served by no
// registry): the push token of this installation, made at random on first use and kept per running
// Application.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.AppScoped;

import java.util.UUID;

public class FirebaseMessaging {
    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return AppScoped.get(FirebaseMessaging.class, FirebaseMessaging::new);
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
