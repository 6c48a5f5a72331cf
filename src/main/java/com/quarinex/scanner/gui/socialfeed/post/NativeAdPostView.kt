/*
 * Shows a Google Mobile Ads native ad inside the shared post container, with a placeholder and
 * skeleton while no ad is shown. Inflation creates the view binding inside the post content
 * container. The skeleton is then built from that binding, so the binding must exist first.
 * bindNativeAd fills each asset view from the ad, hides assets the ad lacks, registers the views
 * with the NativeAdView and hands it the ad. setAdContentVisible and hideAdContent swap between
 * the placeholder and the ad's content views.
 */
package com.quarinex.scanner.gui.socialfeed.post

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.quarinex.scanner.utils.SkeletonViewActivator
import databinding.PostNativeAdBinding

/**
 * View for displaying a native ad.
 */
class NativeAdPostView(context: Context) : PostContainerView(context) {

    /**
     * The binding of the native ad layout.
     */
    lateinit var postNativeAdBinding: PostNativeAdBinding

    /**
     * Built from skeletonTarget with only adBody as a skeleton view.
     */
    internal val skeleton: SkeletonViewActivator

    init {
        // Assigns postNativeAdBinding; the skeleton line below reads it, so this call must come
        // first.
        inflateLayout()
        skeleton = SkeletonViewActivator(
            postNativeAdBinding.skeletonTarget,
            listOf(postNativeAdBinding.adBody)
        )
    }

    override fun inflateLayout() {
        super.inflateLayout()
        // attachToParent true adds the inflated layout to the content container directly.
        postNativeAdBinding = PostNativeAdBinding.inflate(
            LayoutInflater.from(context),
            postContainerBinding.postContentContainer,
            true,
        )
    }

    /**
     * Switches between the placeholder and the ad content.
     *
     * @param visible true shows the placeholder and hides the ad content, false shows the ad
     * content and removes the placeholder.
     */
    fun setAdContentVisible(visible: Boolean) {
        postNativeAdBinding.adPlaceholder.visibility = if (visible) View.VISIBLE else View.GONE

        // Content views become INVISIBLE rather than GONE, so they keep their space and the post's
        // height does not jump when the ad appears. The placeholder, by contrast, is removed with
        // GONE.
        postNativeAdBinding.adMedia.visibility = if (visible) View.INVISIBLE else View.VISIBLE
        postNativeAdBinding.adAttribution.visibility = if (visible) View.INVISIBLE else View.VISIBLE
        postNativeAdBinding.adBody.visibility = if (visible) View.INVISIBLE else View.VISIBLE
        postNativeAdBinding.adDetails.visibility = if (visible) View.INVISIBLE else View.VISIBLE
        postNativeAdBinding.adCallToAction.visibility = if (visible) View.INVISIBLE else View.VISIBLE
        postNativeAdBinding.adFooter.visibility = if (visible) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Binds the given [NativeAd] to this view.
     *
     * @param ad The ad to bind to this view.
     */
    fun bindNativeAd(ad: NativeAd) {
        // Drop the fixed ratio so the media view wraps its content height;
        // child images added later adjust their bounds to fit.
        val layoutParams = (postNativeAdBinding.adMedia.layoutParams as ConstraintLayout.LayoutParams).apply {
            dimensionRatio = null
            height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        }
        postNativeAdBinding.adMedia.layoutParams = layoutParams

        // Registered before mediaContent is assigned, so any child view the media view adds for
        // that content is seen.
        postNativeAdBinding.adMedia.setOnHierarchyChangeListener(
            object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View?, child: View) {
                    if (child is ImageView) {
                        // Keeps the image's aspect ratio now that the media height wraps its
                        // content.
                        child.adjustViewBounds = true
                    }
                }

                override fun onChildViewRemoved(parent: View?, child: View?) {}
            })

        postNativeAdBinding.adMedia.mediaContent = ad.mediaContent

        postNativeAdBinding.adHeadline.text = ad.headline

        // Each optional asset is set VISIBLE again when present, since an earlier bind or
        // setAdContentVisible(true) may have hidden it. Absent assets are set to GONE.
        if (ad.icon == null) {
            postNativeAdBinding.adIcon.visibility = View.GONE
        } else {
            postNativeAdBinding.adIcon.setImageDrawable(ad.icon?.getDrawable())
            postNativeAdBinding.adIcon.visibility = View.VISIBLE
        }

        if (ad.body == null) {
            postNativeAdBinding.adBody.visibility = View.GONE
        } else {
            postNativeAdBinding.adBody.text = ad.body
            postNativeAdBinding.adBody.visibility = View.VISIBLE
        }

        if (ad.callToAction == null) {
            postNativeAdBinding.adCallToAction.visibility = View.GONE
        } else {
            postNativeAdBinding.adCallToAction.text = ad.callToAction
            postNativeAdBinding.adCallToAction.visibility = View.VISIBLE
        }

        if (ad.starRating == null) {
            postNativeAdBinding.adStars.visibility = View.GONE
        } else {
            postNativeAdBinding.adStars.rating = ad.starRating?.toFloat() ?: 4.33f
            postNativeAdBinding.adStars.visibility = View.VISIBLE
        }

        if (ad.store == null) {
            postNativeAdBinding.adStore.visibility = View.GONE
        } else {
            postNativeAdBinding.adStore.text = ad.store
            postNativeAdBinding.adStore.visibility = View.VISIBLE
        }

        if (ad.price == null) {
            postNativeAdBinding.adPrice.visibility = View.GONE
        } else {
            postNativeAdBinding.adPrice.text = ad.price
            postNativeAdBinding.adPrice.visibility = View.VISIBLE
        }

        // The details row shows if at least one of its three items is present. For example, an ad
        // with only a price shows the row, with the stars and store gone.
        if (ad.starRating != null || ad.store != null || ad.price != null) {
            postNativeAdBinding.adDetails.visibility = View.VISIBLE
        } else {
            postNativeAdBinding.adDetails.visibility = View.GONE
        }

        // All asset views are registered with the NativeAdView before setNativeAd, which the ads
        // SDK expects so it can attribute clicks and impressions to them.
        postNativeAdBinding.nativeAdView.mediaView = postNativeAdBinding.adMedia
        postNativeAdBinding.nativeAdView.iconView = postNativeAdBinding.adIcon
        postNativeAdBinding.nativeAdView.headlineView = postNativeAdBinding.adHeadline
        postNativeAdBinding.nativeAdView.bodyView = postNativeAdBinding.adBody
        postNativeAdBinding.nativeAdView.callToActionView = postNativeAdBinding.adCallToAction
        postNativeAdBinding.nativeAdView.starRatingView = postNativeAdBinding.adStars
        postNativeAdBinding.nativeAdView.storeView = postNativeAdBinding.adStore
        postNativeAdBinding.nativeAdView.priceView = postNativeAdBinding.adPrice
        postNativeAdBinding.nativeAdView.setNativeAd(ad)
    }

    /**
     * Shows the ad content and removes the placeholder.
     */
    fun hideAdContent() {
        setAdContentVisible(false)
    }
}
