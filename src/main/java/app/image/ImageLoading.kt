/*
 * Builds Glide requests and spinner drawables. Each apply function picks a request source in
 * priority order: an ImageResult handled by TransformationUtils, then a custom placeholder
 * drawable, and finally the unchanged builder or a plain drawable request. The loading helpers
 * create a started CircularProgressDrawable and can load it into an ImageView through Glide.
 */
package app.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.quarinex.scanner.utils.ImageResult
import com.quarinex.scanner.utils.TransformationUtils

/**
 * Small common image-loading helpers for Glide.
 */
object ImageLoading {

    internal fun <T> applyTransformationToBuilder(
        builder: RequestBuilder<T>,
        transformation: ImageResult?,
        customPlaceholder: android.graphics.drawable.Drawable?
    ): RequestBuilder<T> {
        return if (transformation != null) {
            TransformationUtils.applyImageResult(builder, transformation)
        } else if (customPlaceholder != null) {
            // The drawable itself becomes the request's model.
            builder.load(customPlaceholder)
        } else {
            builder
        }
    }

    internal fun applyTransformationToManager(
        manager: RequestManager,
        transformation: ImageResult?,
        customPlaceholder: android.graphics.drawable.Drawable?
    ): RequestBuilder<Drawable> {
        return if (transformation != null) {
            TransformationUtils.applyToManager(manager, transformation)
        } else if (customPlaceholder != null) {
            manager.load(customPlaceholder)
        } else {
            // No model is set here, so the caller must still supply one.
            manager.asDrawable()
        }
    }

    @JvmStatic
    fun createLoadingDrawable(context: Context, vararg colors: Int): CircularProgressDrawable {
        return CircularProgressDrawable(context).apply {
            centerRadius = 40f
            // With no colors given, the drawable keeps its default scheme.
            if (colors.isNotEmpty()) {
                setColorSchemeColors(*colors)
            }
            // Started here so the spinner animates as soon as it is shown.
            start()
        }
    }

    @JvmStatic
    fun showLoadingPlaceholder(imageView: ImageView, vararg colors: Int): Drawable {
        val drawable = createLoadingDrawable(imageView.context, *colors)
        Glide.with(imageView.context).load(drawable).into(imageView)
        // Returned so the caller can keep or stop the running animation.
        return drawable
    }
}
