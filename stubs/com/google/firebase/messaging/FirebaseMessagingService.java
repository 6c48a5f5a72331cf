// Stands in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging is served by
// no registry): a plain Service with the two callbacks that the push service would call; on this machine
// a message or a new token is handed to onMessageReceived / onNewToken directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
