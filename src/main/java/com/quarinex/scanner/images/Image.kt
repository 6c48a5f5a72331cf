package com.quarinex.scanner.images

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.breed.ImageLicense
import app.image.ImageLoading
import config.AppConstants
import com.bumptech.glide.Glide
import com.quarinex.scanner.R
import com.quarinex.scanner.utils.DrawableSource
import com.quarinex.scanner.utils.ImageResult
import com.quarinex.scanner.utils.Preconditions
import com.quarinex.scanner.utils.TransformationUtils
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * An image that can be loaded into an [ImageView], optionally through a
 * transformation that is executed on a background dispatcher.
 */
interface Image : Parcelable {
    /** Title of this image. */
    val title: String?
    /** License information of this image. */
    val license: ImageLicense?

    /**
     * Transformation to use for the given size limit; defaults to [transformation].
     * @param maxEdgePx optional size limit, or null for none.
     */
    fun transformationFor(maxEdgePx: Int?): (suspend () -> ImageResult)? = transformation()

    /**
     * Suspending transformation that produces an [ImageResult].
     * If null, no background transformation is required.
     */
    fun transformation(): (suspend () -> ImageResult)? = null

    /**
     * Placeholder for this image, or null if there is none.
     */
    fun placeholder(): DrawableSource? = DrawableSource.fromResource(R.drawable.placeholder_icon)

    /**
     * Returns [placeholder], falling back to the default placeholder resource.
     */
    fun placeholderOrDefault(): DrawableSource? {
        // placeholder() may return null. This falls back to the default resource so that the error
        // drawable and the timeout fallback still have something to show.
        return placeholder() ?: DrawableSource.fromResource(R.drawable.placeholder_icon)
    }

    /**
     * Loads the image into the [imageView]
     * @return false if there was nothing to display, true otherwise.
     */
    suspend fun show(
        imageView: ImageView,
        activityContext: Context,
        placeholderDrawableOverride: Drawable? = null,
        maxEdgePx: Int? = null
    ): Boolean = coroutineScope {
        Preconditions.checkNotNull(imageView, "Can not load an image into a null imageView.")
        Preconditions.checkNotNull(activityContext, "Can not load an image using a null activityContext.")
        val placeholder = placeholder()
        val transformationFunction = transformationFor(maxEdgePx)

        // If no transformation and no placeholder exist, then we simply have nothing to display, i.e. an error.
        if (placeholder == null && transformationFunction == null) {
            // False means nothing was requested, and the view's visibility stays unchanged.
            return@coroutineScope false
        }

        // Without a transformation, the placeholder itself is loaded into the view.
        if (transformationFunction == null) {
            // The placeholder is non-null here because the check above returned when both it and
            // the transformation were null.
            TransformationUtils.loadDrawableSource(Glide.with(activityContext).asBitmap(), placeholder!!)
                .centerInside()
                .into(imageView)
            imageView.visibility = View.VISIBLE
            return@coroutineScope true
        }

        // The override is shown while the transformation runs in the background.
        if (placeholderDrawableOverride != null) {
            Glide.with(activityContext).load(placeholderDrawableOverride).into(imageView)
        }

        // show suspends here until the transformation finishes. An exception it throws propagates
        // out of show.
        val imageResult: ImageResult = withContext(Dispatchers.IO) {
            transformationFunction()
        }

        // This is read after the transformation, so it holds whatever the view displays at this
        // point.
        val imagePlaceholder = imageView.drawable
        // The order is this image's placeholder, then the override, then a loading drawable from
        // the view's context.
        val effectivePlaceholder =
            placeholder?.createDrawable(activityContext) ?: placeholderDrawableOverride
            ?: ImageLoading.createLoadingDrawable(imageView.context)

        // The view's current drawable is used only if the default placeholder produces no
        // drawable.
        val error = placeholderOrDefault()?.createDrawable(activityContext) ?: imagePlaceholder

        // If we have a valid default placeholder here, we assume it will be set and
        // no need to adjust the imageView height.
        if(placeholder == null) {
            // Only MATCH_PARENT and WRAP_CONTENT heights become WRAP_CONTENT, and fixed heights
            // are kept. Reassigning layoutParams makes the change take effect.
            imageView.layoutParams?.let { lp ->
                if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT
                    || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT
                ) {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    imageView.layoutParams = lp
                }
            }
        }

        val glideRequest = Glide.with(activityContext)

        val finalBuilder = ImageLoading.applyTransformationToManager(glideRequest, imageResult, imagePlaceholder)
            .placeholder(effectivePlaceholder)
            .error(error)

        finalBuilder.into(imageView)

        imageView.visibility = View.VISIBLE
        true
    }

    /**
     * The result is show's Boolean, or after a timeout the fallback load's result, or null when no
     * placeholder exists.
     */
    suspend fun showWithTimeout(
        imageView: ImageView,
        activityContext: Context,
        placeholderDrawableOverride: Drawable?): Any? {
        return try {
            // When the limit passes, show is cancelled wherever it is suspended, including during
            // the transformation.
            withTimeout(AppConstants.MAX_DOWNLOAD_TIME_IN_MS.toLong()) {
                show(imageView, activityContext, placeholderDrawableOverride)
            }
        } catch (e: TimeoutCancellationException) {
            // On timeout, show the placeholder drawable directly if available
            placeholderOrDefault()?.let { placeholder ->
                TransformationUtils.loadDrawableSource(Glide.with(activityContext).asBitmap(), placeholder).centerInside().into(imageView)
            }
        }
    }

    /**
     * Loads the image as a bitmap into the provided [imageView].
     *
     * - Requests the transformation for a size limit of 512 and applies a fixed
     *   bitmap transformation to the loaded image or placeholder.
     */
    suspend fun showBitmap(
        imageView: ImageView,
        activityContext: Context,
    ) {
        coroutineScope {
            val bitmapTransformation = BlurTransformation(25, 8)

            val imagePlaceholder = placeholder()
            // The fixed limit of 512 is passed on, but the default transformationFor ignores it.
            val transformationFunction = transformationFor(512)

            // If there is no provider (transformation) extracted from this Image, we simply display the placeholder.
            // (if a placeholder exists) and return.
            if (transformationFunction == null) {
                // With neither a transformation nor a placeholder, nothing is loaded and the view
                // is left as it is.
                imagePlaceholder?.let {
                    TransformationUtils.loadDrawableSource(Glide.with(activityContext).asBitmap(), it)
                        .transform(bitmapTransformation)
                        .into(imageView)
                }
                return@coroutineScope
            }

            // The transformation runs on Dispatchers.IO, and showBitmap waits for its result before
            // loading.
            val imageResult: ImageResult = withContext(Dispatchers.IO) { transformationFunction()
            }
            val glideRequest = Glide.with(activityContext).asBitmap()
            val finalBuilder = ImageLoading.applyTransformationToBuilder(
                glideRequest,
                imageResult,
                imagePlaceholder?.createDrawable(activityContext)
            )
                .transform(bitmapTransformation)
            finalBuilder.into(imageView)
        }
    }

    /**
     * Blocking wrapper around [show] that runs the suspend function on the
     * current thread via [runBlocking].
     */
    fun showSyncWithBlocking(
        imageView: ImageView,
        activity: Context,
        placeholderDrawableOverride: Drawable? = null,
        maxEdgePx: Int? = null
    ): Boolean = runBlocking { show(imageView, activity, placeholderDrawableOverride, maxEdgePx) }

    /**
     * Convenience function that schedules [show] using the lifecycle scope.
     * Returns a Deferred that can be awaited from a coroutine.
     */
    fun loadInto(
        imageView: ImageView,
        activity: ComponentActivity,
        placeholderDrawableOverride: Drawable? = null,
        maxSize: Int? = null
    ): Deferred<Boolean> = activity.lifecycleScope.async {
        // The Deferred is cancelled together with the activity's lifecycleScope when the activity
        // is destroyed.
        show(imageView, activity, placeholderDrawableOverride, maxSize)
    }
}
