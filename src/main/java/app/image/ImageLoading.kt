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
internal fun RequestBuilder<Drawable>.applyTransformationToBuilder(
    transformation: ImageResult?,
    customPlaceholder: android.graphics.drawable.Drawable?
): RequestBuilder<Drawable> {
    // A transformation takes precedence, and customPlaceholder is used only when transformation is
    // null.
    return if (transformation != null) {
        TransformationUtils.applyToBuilder(this, transformation)
    } else if (customPlaceholder != null) {
        this.z0(customPlaceholder)
    } else {
        this
    }
}

internal fun RequestManager.applyTransformationToManager(
    transformation: ImageResult?,
    customPlaceholder: android.graphics.drawable.Drawable?
): RequestBuilder<Drawable> {
    return if (transformation != null) {
        TransformationUtils.applyToManager(this, transformation)
    } else if (customPlaceholder != null) {
        // With no transformation, the placeholder drawable itself becomes the loaded image.
        this.load(customPlaceholder)
    } else {
        this.k()
    }
}

fun createLoadingDrawable(context: Context, vararg colors: Int): CircularProgressDrawable {
    return CircularProgressDrawable(context).apply {
        f(40f)
        // The drawable's default color scheme is kept when no colors are passed.
        if (colors.isNotEmpty()) {
            setColorSchemeColors(*colors)
        }
        start()
    }
}

/**
 * Returns the already started drawable so the caller can stop its animation.
 */
fun ImageView.showLoadingPlaceholder(vararg colors: Int): Drawable {
    val drawable = createLoadingDrawable(context, *colors)
    Glide.with(context).load(drawable).into(this)
    return drawable
}
