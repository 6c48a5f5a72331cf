package app.image

import android.graphics.Bitmap

/**
 * Scales bitmaps down, keeping their aspect ratio. A bitmap already within the limit is returned
 * itself, not a copy.
 */
object BitmapScaler {

    /** Scales [bitmap] to [maxWidth] wide if it is wider; [filter] smooths the scaled pixels. */
    @JvmStatic
    fun scaleBitmapProportionallyByWidth(bitmap: Bitmap, maxWidth: Int, filter: Boolean): Bitmap {
        if (bitmap.width <= maxWidth) return bitmap
        val height = Math.round(bitmap.height.toFloat() * maxWidth / bitmap.width).coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, filter)
    }

    /** Scales [bitmap] to [maxHeight] high if it is higher; [filter] smooths the scaled pixels. */
    @JvmStatic
    fun scaleBitmapProportionallyByHeight(bitmap: Bitmap, maxHeight: Int, filter: Boolean): Bitmap {
        if (bitmap.height <= maxHeight) return bitmap
        val width = Math.round(bitmap.width.toFloat() * maxHeight / bitmap.height).coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bitmap, width, maxHeight, filter)
    }
}
