package com.quarinex.scanner.camera

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.camera.core.ImageProxy

/**
 * A photo the camera has taken. It is decoded and turned upright only when [bitmap] is first read,
 * which also closes the camera image.
 */
class LazyBitmap(private val image: ImageProxy) {

    val bitmap: Bitmap by lazy {
        image.use {
            val decoded = it.toBitmap()
            val rotation = it.imageInfo.rotationDegrees
            if (rotation == 0) {
                decoded
            } else {
                val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
                Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
            }
        }
    }
}
