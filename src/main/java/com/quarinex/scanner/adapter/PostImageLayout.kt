/*
 * Shows a post image in a ConstraintLayout that holds one square ImageView, inset by config.margin
 * on every side. setupLayout runs once from init and builds the constraints and the rounded
 * backgrounds from FeedViewConfig. loadImage clears the view, shows a loading placeholder,
 * resolves the Resolvable on the IO dispatcher under a timeout and draws the result with Glide on
 * Main. If there is no image or Glide fails, it shows the placeholder instead. isImageLoaded
 * reports the outcome of the last loadImage and is false before any load.
 */
package com.quarinex.scanner.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.quarinex.scanner.R
import com.quarinex.scanner.persisting.database.DownloadResourceNotFound
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.persisting.firestore.UnexpectedEmptyDocument
import com.quarinex.scanner.utils.DrawableSource
import com.quarinex.scanner.utils.ImageResult
import com.quarinex.scanner.utils.LogTags
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.TransformationUtils
import com.quarinex.scanner.utils.ViewUtils
import config.AppConstants
import app.image.ImageLoading
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal class PostImageLayout(
    context: Context,
    private val config: FeedViewConfig
) : ConstraintLayout(context)
{
    /**
     * Lazy, so the ImageView is created on the first getImageView call, which happens in
     * setupLayout during init; every later call returns that same view.
     */
    private val imageViewLazy: Lazy<ImageView> = lazy {
        ImageView(context)
    }
    private fun getImageView(): ImageView = imageViewLazy.value
    /**
     * A getter, so each access builds a new DrawableSource from the blank image resource.
     */
    private val placeholder: DrawableSource
        get() = DrawableSource.fromResource(R.drawable.dog_image_blank)

    /**
     * Written only by loadImage: true after Glide finishes drawing, false after any placeholder
     * fallback.
     */
    private var _isImageLoaded: Boolean = false
    val isImageLoaded: Boolean
        get() = _isImageLoaded

    init {
        setupLayout()
    }

    fun setupLayout() {
        val imageView = getImageView()
        // ConstraintSet refers to views by id, so both the child and this layout need generated
        // ids before the constraints are built.
        imageView.id = generateViewId()
        this@PostImageLayout.id = generateViewId()

        this@PostImageLayout.addView(imageView)

        // The 1:1 ratio keeps the image square, and the four connections inset it by config.margin
        // from each edge of this layout.
        val set = ConstraintSet().apply {
            setDimensionRatio(imageView.id, "1:1")
            connect(imageView.id, ConstraintSet.TOP, this@PostImageLayout.id, ConstraintSet.TOP, config.margin)
            connect(imageView.id, ConstraintSet.LEFT, this@PostImageLayout.id, ConstraintSet.LEFT, config.margin)
            connect(imageView.id, ConstraintSet.RIGHT, this@PostImageLayout.id, ConstraintSet.RIGHT, config.margin)
            connect(imageView.id, ConstraintSet.BOTTOM, this@PostImageLayout.id, ConstraintSet.BOTTOM, config.margin)
        }
        set.applyTo(this)

        val backgroundColor = ViewUtils.getThemeColor(context, R.attr.colorSurfaceElevated01)
        // as we don't want any gradient, we set the start and end color to the same color
        background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(backgroundColor, backgroundColor)
        ).apply {
            cornerRadius = config.cornerRadius
        }
        // With a zero radius, a set config.backgroundColor replaces the rounded surface, and the
        // image view gets no background or outline clipping.
        if (config.cornerRadius == 0f) {
            config.backgroundColor?.let { setBackgroundColor(it) }
            return
        }
        // With a nonzero radius, the image view gets its own rounded background in
        // config.backgroundColor, and clipToOutline clips the bitmap to those corners.
        imageView.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            config.backgroundColor?.let { intArrayOf(it, it) }
        ).apply {
            cornerRadius = config.cornerRadius
        }
        imageView.clipToOutline = true
    }

    /**
     * Builds a Glide bitmap request carrying the blank placeholder and a circular progress tinted
     * by config.circularProgressColor, and center-crops it into the image view.
     */
    fun showPlaceholder() {
        TransformationUtils.applyCircularProgress(
            Glide.with(context)
                .asBitmap()
                .let { TransformationUtils.applyPlaceholder(it, placeholder) },
            context,
            *config.circularProgressColor
        )
            .centerCrop()
            .into(getImageView())
    }

    /**
     * Asynchronously loads the image.
     */
    suspend fun loadImage(resolvable: Resolvable<Bitmap?>) {
        // Everything runs on Main because views are touched here; only image resolution moves to
        // IO.
        withContext(Dispatchers.Main) {
            // Clears the previous image so a reused layout does not show it while the new one
            // resolves.
            getImageView().setImageURI(null)
            ImageLoading.showLoadingPlaceholder(
                getImageView(),
                *config.circularProgressColor
            )

            var imageResult: ImageResult? = null
            try {
                imageResult = withContext(Dispatchers.IO) {
                    // On timeout, withTimeout throws TimeoutCancellationException; neither catch
                    // below handles it, so it leaves loadImage before the flag or background are
                    // updated.
                    withTimeout(AppConstants.MAX_DOWNLOAD_TIME_IN_MS.toLong()) {
                        ImageResult.resolveImage(resolvable)
                    }
                }
            } catch (e: UnexpectedEmptyDocument) {
                e.printStackTrace()
            } catch (e: DownloadResourceNotFound) {
                e.printStackTrace()
            }
            // Reached with null when resolveImage returns null or throws one of the two caught
            // exceptions; either way the placeholder is shown.
            if (imageResult == null) {
                showPlaceholder()
                _isImageLoaded = false
            } else {
                // awaitInto suspends until Glide has drawn into the view, so the flag below
                // reflects a finished load, and a GlideException falls back to the placeholder.
                try {
                    TransformationUtils.applyCircularProgress(
                        TransformationUtils.applyImageResult(
                            Glide.with(context).asBitmap(),
                            imageResult
                        ),
                        context,
                        *config.circularProgressColor
                    ).let { TransformationUtils.awaitInto(it, getImageView()) }
                    _isImageLoaded = true
                } catch (e: GlideException) {
                    Logger.logException(LogTags.tagFor(this@PostImageLayout), e)
                    showPlaceholder()
                    _isImageLoaded = false
                }
            }
            // Runs after both success and fallback, dropping this layout's rounded surface; a
            // background set on the image view stays.
            setBackground(null)
        }
    }
}
