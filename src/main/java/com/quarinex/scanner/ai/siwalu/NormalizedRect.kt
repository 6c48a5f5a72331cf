package com.quarinex.scanner.ai.siwalu

import android.graphics.Bitmap
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** A rectangle in fractions (0..1) of an image's width and height. */
data class NormalizedRect(val left: Double, val top: Double, val right: Double, val bottom: Double) {

    /** This rectangle in pixels of [bitmap], cut to the bitmap. */
    fun clipTo(bitmap: Bitmap) = PixelRect(
        left.coerceIn(0.0, 1.0) * bitmap.width, top.coerceIn(0.0, 1.0) * bitmap.height,
        right.coerceIn(0.0, 1.0) * bitmap.width, bottom.coerceIn(0.0, 1.0) * bitmap.height,
        bitmap.width, bitmap.height,
    )

    /** A rectangle in pixels of an image of [imageWidth] × [imageHeight] pixels. */
    data class PixelRect(
        val left: Double, val top: Double, val right: Double, val bottom: Double,
        val imageWidth: Int, val imageHeight: Int,
    ) {
        val width get() = right - left
        val height get() = bottom - top

        /** The square with the longer side around the same centre; see [scale] for [keepInside]. */
        fun makeSquare(keepInside: Boolean) = around(max(width, height), max(width, height), keepInside)

        /**
         * [factor] times as wide and high around the same centre. With [keepInside] the result is
         * shrunk (keeping its proportions) to fit the image and moved into it.
         */
        fun scale(factor: Double, keepInside: Boolean) = around(width * factor, height * factor, keepInside)

        private fun around(newWidth: Double, newHeight: Double, keepInside: Boolean): PixelRect {
            val shrink = if (keepInside) min(1.0, min(imageWidth / newWidth, imageHeight / newHeight)) else 1.0
            val w = newWidth * shrink
            val h = newHeight * shrink
            var l = (left + right) / 2 - w / 2
            var t = (top + bottom) / 2 - h / 2
            if (keepInside) {
                l = max(0.0, min(l, imageWidth - w))
                t = max(0.0, min(t, imageHeight - h))
            }
            return copy(left = l, top = t, right = l + w, bottom = t + h)
        }

        /** The part of [bitmap] in this rectangle, cut to the bitmap and at least one pixel. */
        fun crop(bitmap: Bitmap): Bitmap {
            val x = left.roundToInt().coerceIn(0, bitmap.width - 1)
            val y = top.roundToInt().coerceIn(0, bitmap.height - 1)
            val w = (right.roundToInt() - x).coerceIn(1, bitmap.width - x)
            val h = (bottom.roundToInt() - y).coerceIn(1, bitmap.height - y)
            return Bitmap.createBitmap(bitmap, x, y, w, h)
        }
    }

    companion object {
        /**
         * The box from [x1], [y1] to [x2], [y2] (fractions of the image) that the detector gave,
         * grown by [paddingFactor] of its width and height (half of it on each side) and cut to the
         * image: left, top, right, bottom.
         */
        @JvmStatic
        fun rectFromLocations(x1: Double, y1: Double, x2: Double, y2: Double, paddingFactor: Double): DoubleArray {
            val padX = (x2 - x1) * paddingFactor / 2
            val padY = (y2 - y1) * paddingFactor / 2
            return doubleArrayOf(
                (x1 - padX).coerceIn(0.0, 1.0), (y1 - padY).coerceIn(0.0, 1.0),
                (x2 + padX).coerceIn(0.0, 1.0), (y2 + padY).coerceIn(0.0, 1.0),
            )
        }
    }
}
