package com.quarinex.scanner.gui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import app.breed.ExtendedBreed
import com.quarinex.scanner.R

/**
 * The collapsing header of a breed page: the breed's header image, its badge and name, and the
 * share button. The image fades and moves at half speed while the header collapses.
 */
class BreedHeaderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    val expandedHeight: Int = resources.getDimensionPixelSize(R.dimen.expanded_breed_header_height)
    val collapsedHeight: Int = resources.getDimensionPixelSize(R.dimen.collapsed_breed_header_height)

    val headerImageView: ImageView
    val badgeIcon: BreedBadgeIcon
    val shareButton: View
    private val titleView: TextView

    init {
        inflate(context, R.layout.breed_header, this)
        headerImageView = findViewById(R.id.headerImage)
        badgeIcon = findViewById(R.id.headerBadge)
        shareButton = findViewById(R.id.headerShareButton)
        titleView = findViewById(R.id.headerTitle)
    }

    /** 1 when fully expanded, 0 when collapsed. */
    fun setExpandedFraction(fraction: Float) {
        val visible = fraction.coerceIn(0f, 1f)
        headerImageView.alpha = visible
        badgeIcon.alpha = visible
    }

    /** How far (in pixels) the header has collapsed. */
    fun setCollapseOffset(offset: Int) {
        headerImageView.translationY = offset / 2f
    }

    /** Shows [breed]: its name, badge and header image (else its main image). */
    suspend fun bind(breed: ExtendedBreed, activity: ComponentActivity) {
        titleView.text = breed.displayName
        badgeIcon.setBreed(breed)
        (breed.headerImage ?: breed.mainImage)?.show(headerImageView, activity)
    }
}
