/*
 * Offers two separate checks of the runtime environment: one reads a system setting to spot a
 * Firebase Test Lab device, the other matches Build fields against known emulator markers.
 */
package com.quarinex.scanner.utils

import android.content.Context
import android.os.Build
import android.provider.Settings

object EmulatorDetector {

    @JvmStatic
    fun isFirebaseTestLab(context: Context): Boolean {
        // Check if the app is running in an Firebase Test Lab.
        try {
            // True only when the setting reads exactly "true"; a missing setting or any exception
            // while reading it yields false.
            return "true" == Settings.System.getString(
                context.contentResolver,
                "firebase.test.lab"
            )
        } catch (e: Exception) {
            // Ignore
        }
        return false
    }

    /**
     * Any single match returns true; the last test needs both brand and device to start with
     * "generic", since && binds tighter than ||.
     */
    @JvmStatic
    fun isEmulator(): Boolean {
        // Check if the app is running on an emulator.
        return (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator", true)
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.HARDWARE.contains("vbox86")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("emulator")
                || Build.PRODUCT.contains("simulator")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
    }
}
