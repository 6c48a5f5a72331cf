package com.quarinex.scanner.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

/**
 * A source from which a [Drawable] can be created once a [Context] is available.
 */
sealed class DrawableSource {

    /**
     * A resource source for a [Drawable].
     *
     * @param resId the resource id of the drawable.
     */
    class ResourceSource(
        val resId: Int
    ) : DrawableSource() {
        /**
         * Resolved on each call with the given context, so the result follows that context's
         * resources.
         */
        override fun createDrawable(context: Context): Drawable =
            AppCompatResources.getDrawable(context, resId)!!
    }

    /**
     * A bitmap source for a [Drawable].
     *
     * @param bitmap the bitmap to create the drawable from.
     */
    class BitmapSource(
        val bitmap: Bitmap
    ) : DrawableSource() {
        /**
         * Passing resources sets the drawable's target density from the context's display, so the
         * bitmap scales for that screen.
         */
        override fun createDrawable(context: Context): Drawable =
            BitmapDrawable(context.resources, bitmap)
    }

    /**
     * Creates a drawable from this source.
     *
     * @param context the context to use for creating the drawable. (If needed)
     */
    abstract fun createDrawable(context: Context): Drawable

    /**
     * A factory for creating [DrawableSource]s.
     */
    companion object {
        /**
         * Keeps the bitmap reference; creating drawables never copies it here.
         */
        fun fromBitmap(img: Bitmap) = BitmapSource(img)
        fun fromResource(@DrawableRes resId: Int) = ResourceSource(resId)
    }
}
