/*
 * Switches a view between a shimmering skeleton placeholder and its real content, and hides a list
 * of other views while the placeholder shows. setLoading is the entry point; it compares the
 * request with the skeleton's current state and does nothing when they already match.
 */
package com.quarinex.scanner.utils

import android.view.View
import androidx.core.content.ContextCompat
import com.faltenreich.skeletonlayout.Skeleton
import com.faltenreich.skeletonlayout.SkeletonConfig
import com.faltenreich.skeletonlayout.createSkeleton
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R

class SkeletonViewActivator(
    private var view: View,
    private val viewsToHideForSkeleton: List<View>,
) : SkeletonActivator {

    companion object

    /**
     * Built on first use, so the view must have resources by then; colors and corner radius come
     * from app resources and one shimmer cycle lasts 2000 ms.
     */
    private val skeleton: Skeleton by lazy {
        val builder = SkeletonConfig.default(MainApp.getInstance()).apply {
            maskColor = ContextCompat.getColor(MainApp.getInstance(), R.color.shimmerColorPrimary)
            maskCornerRadius = view.resources.getDimension(R.dimen.cardViewCornerRadius)
            showShimmer = true
            shimmerColor = ContextCompat.getColor(MainApp.getInstance(), R.color.shimmerColorSecondary)
            shimmerDurationInMillis = 2000L
        }
        view.createSkeleton(builder)
    }

    override fun setLoading(isLoading: Boolean) {
        if (isLoading == isSkeletonShown()) {
            // Already in the requested state.
            return
        }

        if (isLoading) {
            showSkeleton()
        } else {
            showContent()
        }
    }

    fun showContent() {
        skeleton.showOriginal()
        viewsToHideForSkeleton.forEach { view ->
            view.visibility = View.VISIBLE
        }
    }

    fun isSkeletonShown(): Boolean {
        return skeleton.isSkeleton()
    }

    fun showSkeleton() {
        // The extra views are set GONE before the skeleton appears, and showContent makes them
        // VISIBLE again.
        viewsToHideForSkeleton.forEach { view ->
            view.visibility = View.GONE
        }
        skeleton.showSkeleton()
    }

}
