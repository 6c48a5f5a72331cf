/*
 * Checks the camera permission against the app context, asks the user for it from an activity, and
 * tells whether the system photo picker exists; a request's answer comes back later to that
 * activity.
 */
package com.quarinex.scanner.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.quarinex.scanner.MainApp

object PermissionUtils {

    /** The request code MainActivity.onRequestPermissionsResult expects for the camera. */
    const val CAMERA_PERMISSION_REQUEST_CODE = 103

    /**
     * Reads the grant state from the app context, so it needs no activity.
     */
    @JvmStatic
    fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(MainApp.getAppContext(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED

    /**
     * Same answer as hasCameraPermission; both names lead to one check.
     */
    @JvmStatic fun isCameraPermissionGranted() = hasCameraPermission()

    /**
     * Returns at once, without the user's answer, which arrives tagged with
     * CAMERA_PERMISSION_REQUEST_CODE.
     */
    @JvmStatic
    fun requestCameraPermission(activity: Activity) =
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)

    /** True when the system photo picker can be used for gallery selection. */
    @JvmStatic
    fun isPhotoPickerAvailable(): Boolean =
        ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(MainApp.getAppContext())
}
