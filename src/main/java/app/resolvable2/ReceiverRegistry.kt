/*
 * Registers and unregisters broadcast receivers on the application context through static calls;
 * unregister needs the same receiver object that register was given.
 */
package app.resolvable2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.quarinex.scanner.MainApp

abstract class ReceiverRegistry {
    companion object {
        /**
         * Registers the receiver on the application context; from API 33 on it is flagged as exported or not exported.
         */
        fun register(broadcastReceiver: BroadcastReceiver?, intentFilter: IntentFilter?, exported: Boolean): Intent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The exported flag only matters from API 33; older versions register without it.
            if (exported) {
                MainApp.getAppContext().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED)
            } else
                MainApp.getAppContext().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            // Returns the first matching sticky Intent, or null if there is none.
            MainApp.getAppContext().registerReceiver(broadcastReceiver, intentFilter)
        }

        fun unregister(receiver: BroadcastReceiver) = MainApp.getAppContext().unregisterReceiver(receiver)
    }
}
