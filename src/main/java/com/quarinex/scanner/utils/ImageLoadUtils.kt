package com.quarinex.scanner.utils

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/** Glide requests for the images of the feed. */
object ImageLoadUtils {
    /** A request that loads [image] (a uri or a bitmap). */
    fun loadImage(manager: RequestManager, image: ImageResult): RequestBuilder<Drawable> =
        TransformationUtils.forImage(manager, image)

    /** The image fades in once loaded. */
    fun applyDefaults(builder: RequestBuilder<Drawable>): RequestBuilder<Drawable> =
        builder.transition(DrawableTransitionOptions.withCrossFade())
}
