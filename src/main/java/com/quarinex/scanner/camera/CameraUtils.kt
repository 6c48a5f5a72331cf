package com.quarinex.scanner.camera

import android.content.Context
import android.content.pm.PackageManager

object CameraUtils {

    /** Whether the device has any camera. */
    @JvmStatic
    fun hasCamera(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
}
