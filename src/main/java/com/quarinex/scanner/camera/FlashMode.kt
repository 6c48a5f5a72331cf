package com.quarinex.scanner.camera

import androidx.annotation.DrawableRes
import androidx.camera.core.ImageCapture
import com.quarinex.scanner.R

/** The flash setting the user chose, stored by AppSettings as its [value]. */
enum class FlashMode(val value: Int) {
    OFF(0),
    ON(1),
    AUTO(2);

    /** The camera's flash mode for this setting. */
    fun toFlashMode(): CameraFlashMode = when (this) {
        OFF -> CameraFlashMode.Off
        ON -> CameraFlashMode.On
        AUTO -> CameraFlashMode.Auto
    }

    companion object {
        /** The setting stored as [value]; an unknown value is OFF. */
        @JvmStatic
        fun fromValue(value: Int): FlashMode = values().firstOrNull { it.value == value } ?: OFF
    }
}

/** A flash mode of the camera for photos, and the icon the flash button shows for it. */
enum class CameraFlashMode(val imageCaptureFlashMode: Int, @DrawableRes val iconRes: Int) {
    Off(ImageCapture.FLASH_MODE_OFF, R.drawable.ic_flash_off),
    On(ImageCapture.FLASH_MODE_ON, R.drawable.ic_flash_on),
    Auto(ImageCapture.FLASH_MODE_AUTO, R.drawable.ic_flash_auto),
}
