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

    /** The longest side a kept full image may have. */
    private const val MAX_SIDE = 2048

    /** Scales [bitmap] down proportionally so that neither side is longer than [MAX_SIDE]. */
    @JvmStatic
    fun limitToMaxSize(bitmap: Bitmap): Bitmap =
        if (bitmap.width >= bitmap.height) scaleBitmapProportionallyByWidth(bitmap, MAX_SIDE, true)
        else scaleBitmapProportionallyByHeight(bitmap, MAX_SIDE, true)

    /**
     * The middle square of [bitmap], so that scaling it to a square size does not distort it; a
     * square bitmap is returned itself. With [recycleInput], [bitmap] is recycled once a square
     * copy exists.
     */
    @JvmStatic
    fun prepareForScaling(bitmap: Bitmap, recycleInput: Boolean): Bitmap {
        val side = minOf(bitmap.width, bitmap.height)
        if (bitmap.width == side && bitmap.height == side) return bitmap
        val square = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        if (recycleInput && square != bitmap) bitmap.recycle()
        return square
    }

    /** [bitmap] scaled to [width] x [height] (itself when it has that size already). */
    @JvmStatic
    fun scaleTo(bitmap: Bitmap, width: Int, height: Int): Bitmap =
        if (bitmap.width == width && bitmap.height == height) bitmap
        else Bitmap.createScaledBitmap(bitmap, width, height, true)
}
