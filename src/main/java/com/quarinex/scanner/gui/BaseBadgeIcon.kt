package com.quarinex.scanner.gui

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.quarinex.scanner.R
import com.quarinex.scanner.ai.siwalu.ClassificationResult
import com.quarinex.scanner.persisting.database.entities.ClassificationRecognition
import java.io.File

/**
 * A round badge: an image in the centre ([centeredImageView]), a coloured ring around it
 * ([coloredCenterLine]) and, around both, the result ring ([pieChart]). The breed badge shows a
 * breed's image, the result badge a scan with its result.
 */
open class BaseBadgeIcon(context: Context?, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    constructor(context: Context) : this(context, null)

    val pieChart = ResultPieChart(getContext())
    val coloredCenterLine = View(getContext())
    val centeredImageView = ImageView(getContext())

    /** What the centre shows while there is no image. */
    @DrawableRes
    open val placeholderResource: Int = R.drawable.placeholder_icon

    /** A new request for the centre image, cropped to a circle. */
    val glideRequestBuilder: RequestBuilder<Drawable>
        get() = Glide.with(getContext()).asDrawable().circleCrop()

    init {
        val inset = { fraction: Int -> LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            val margin = (fraction * resources.displayMetrics.density).toInt()
            setMargins(margin, margin, margin, margin)
        } }
        addView(pieChart, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        coloredCenterLine.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(ContextCompat.getColor(getContext(), R.color.icon_default))
        }
        coloredCenterLine.visibility = GONE
        addView(coloredCenterLine, inset(4))
        addView(centeredImageView, inset(7))
        centeredImageView.setImageResource(placeholderResource)
    }

    fun setCenterImageUri(uri: Uri) {
        glideRequestBuilder.load(uri).into(centeredImageView)
    }

    fun setCenterImagePath(path: String?) {
        glideRequestBuilder.load(path?.let { File(it) }).placeholder(placeholderResource).into(centeredImageView)
    }

    /** Shows the recognition at [index] of a local result alone: its arc and the centre ring. */
    fun showSingleResult(index: Int, result: ClassificationResult, animated: Boolean) =
        showSingle(result.recognitions[index].confidence, animated)

    /** Shows the recognition at [index] of a result from the database alone. */
    fun showSingleRecognition(index: Int, recognitions: List<ClassificationRecognition>, animated: Boolean) =
        showSingle(recognitions[index].confidence, animated)

    private fun showSingle(confidence: Double, animated: Boolean) {
        pieChart.showFractions(listOf(confidence), animated)
        coloredCenterLine.visibility = VISIBLE
    }
}
