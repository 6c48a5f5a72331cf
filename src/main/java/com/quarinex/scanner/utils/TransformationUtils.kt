package com.quarinex.scanner.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Glide requests for the app's image types ([ImageResult], [DrawableSource]).
 */
object TransformationUtils {

    /** Loads [image] (its uri or its bitmap) with [builder]. */
    @JvmStatic
    fun <T> applyImageResult(builder: RequestBuilder<T>, image: ImageResult): RequestBuilder<T> = when (image) {
        is ImageResult.UriImage -> builder.load(image.uri)
        is ImageResult.BitmapImage -> builder.load(image.img)
    }

    @JvmStatic fun applyToBuilder(builder: RequestBuilder<Drawable>, image: ImageResult) = applyImageResult(builder, image)

    @JvmStatic fun applyToManager(manager: RequestManager, image: ImageResult) = applyImageResult(manager.asDrawable(), image)

    @JvmStatic fun forImage(manager: RequestManager, image: ImageResult) = applyToManager(manager, image)

    /** Loads the drawable of [source] with [builder]. */
    @JvmStatic
    fun <T> loadDrawableSource(builder: RequestBuilder<T>, source: DrawableSource): RequestBuilder<T> = when (source) {
        is DrawableSource.ResourceSource -> builder.load(source.resId)
        is DrawableSource.BitmapSource -> builder.load(source.bitmap)
    }

    /** Shows [placeholder] until the image has loaded. */
    @JvmStatic
    fun <T> applyPlaceholder(builder: RequestBuilder<T>, placeholder: DrawableSource): RequestBuilder<T> = when (placeholder) {
        is DrawableSource.ResourceSource -> builder.placeholder(placeholder.resId)
        is DrawableSource.BitmapSource -> builder.placeholder(android.graphics.drawable.BitmapDrawable(null, placeholder.bitmap))
    }

    /** Shows a spinning circle in [colors] until the image has loaded. */
    @JvmStatic
    fun <T> applyCircularProgress(builder: RequestBuilder<T>, context: Context, vararg colors: Int): RequestBuilder<T> {
        val progress = CircularProgressDrawable(context).apply {
            strokeWidth = 5f
            centerRadius = 30f
            if (colors.isNotEmpty()) setColorSchemeColors(*colors)
            start()
        }
        return builder.placeholder(progress)
    }

    /** Loads the bitmap at [uri] and returns it, off the main thread. */
    @JvmStatic
    suspend fun loadBitmap(builder: RequestBuilder<Bitmap>, uri: Uri): Bitmap =
        withContext(Dispatchers.IO) { builder.load(uri).submit().get() }

    /**
     * Loads the request into [imageView] and suspends until it is shown; a failed load throws its
     * GlideException.
     */
    @JvmStatic
    suspend fun <T> awaitInto(builder: RequestBuilder<T>, imageView: ImageView) = suspendCancellableCoroutine { cont ->
        builder.listener(object : RequestListener<T> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean): Boolean {
                if (cont.isActive) cont.resumeWithException(e ?: GlideException("Loading the image failed"))
                return false
            }

            override fun onResourceReady(resource: T & Any, model: Any, target: Target<T>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                if (cont.isActive) cont.resume(Unit)
                return false
            }
        }).into(imageView)
    }
}
