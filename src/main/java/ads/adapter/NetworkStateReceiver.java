/*
 * Broadcast receiver that registers itself on the application context when constructed. Each
 * intent it receives is handed to a ConnectivityChangeTask on TaskExecutor. The connected flag and
 * the listener set are guarded by the instance lock, and setConnected and isConnected use that
 * lock. checkConnected asks ConnectivityManager for the active network and returns true only when
 * one exists and is connected.
 */
package ads.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.u1d0b;

import java.util.HashSet;

public final class NetworkStateReceiver
        extends BroadcastReceiver {
    public static final String TAG = StringFog.decrypt("",
            "");
    public final Context appContext;
    public boolean connected = false;
    public final HashSet<u1d0b> listeners = new HashSet<>();

    public NetworkStateReceiver(Context context) {
        // Registering on the application context ties the receiver to the app's lifetime rather
        // than to the component that was passed in.
        this.appContext = context.getApplicationContext();
        AdQualityLogger.logDebug(TAG, StringFog.decrypt("", ""));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StringFog.decrypt("",
                ""));
        this.appContext.registerReceiver(this, intentFilter);
    }

    public static void setConnected(NetworkStateReceiver networkStateReceiver, boolean connected) {
        synchronized (networkStateReceiver) {
            networkStateReceiver.connected = connected;
        }
    }

    /**
     * A null context, a missing active network or a network that is not connected gives false;
     * only the connected case is logged.
     */
    public static boolean checkConnected(NetworkStateReceiver networkStateReceiver, Context context) {
        NetworkInfo activeNetworkInfo = null;
        if (context != null) {
            activeNetworkInfo = ((ConnectivityManager) context.getSystemService(StringFog.decrypt(
                    "", ""))).getActiveNetworkInfo();
        }
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return false;
        }
        String str = TAG;
        AdQualityLogger.logInfo(str, StringFog.decrypt("",
                "") + activeNetworkInfo.getTypeName() + StringFog.decrypt("", ""));
        return true;
    }

    public final void notifyListeners() {
        HashSet<u1d0b> hashSet;
        synchronized (this) {
            // The set is copied under the lock so the loop runs on a snapshot while other threads
            // change the listeners.
            hashSet = new HashSet<>(this.listeners);
        }
        for (u1d0b listener : hashSet) {
            listener.getClass();
        }
    }

    public final synchronized boolean isConnected() {
        return this.connected;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // The broadcast callback only queues work; the connectivity handling runs as a task.
        TaskExecutor.execute(new ConnectivityChangeTask(this, intent, context));
    }
}
