/*
 * Binds native-ad feed items to a NativeAdPostView. bind hides old ad content, shows the loading
 * skeleton and sets up the shopping button, then either shows the ad already stored on the item or
 * starts an AdLoader request. onNativeAdLoaded stores each loaded ad on the item that asked for
 * it, so a later bind of that item reuses it. boundItem records which item the holder shows now,
 * and both async callbacks compare against it so a late result leaves a recycled view alone.
 */
package com.quarinex.scanner.adapter

import ads.ActivityAdListener
import android.view.View
import androidx.lifecycle.Lifecycle
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.ads.AdManager
import com.quarinex.scanner.activities.ShoppingActivity
import com.quarinex.scanner.gui.socialfeed.post.NativeAdPostView
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.shopping.ShoppingManager
import com.quarinex.scanner.utils.Logger

/**
 * This class can only be bound with native ads.
 */
class AdPostViewHolder(private val feedAdapter: FeedAdapter, private val adPostView: NativeAdPostView) :
    PostViewHolder(adPostView) {

    /**
     * Set on every bind, including non-ad items, and compared by identity in the async callbacks;
     * it is how a late callback tells whether this holder still shows the item that started the
     * request.
     */
    private var boundItem: FeedItem? = null

    override fun bind(
        viewModel: FeedItem,
        lifecycle: Lifecycle,
        postActionListener: PostActionListener
    ) {
        super.bind(viewModel, lifecycle, postActionListener)
        // Assigned before the type check so that binding a non-ad item also makes pending
        // callbacks from an earlier ad request ignore this view.
        boundItem = viewModel
        if (viewModel !is FeedItem.NativeAdItem) {
            return
        }

        // A recycled view may still show another item's ad, so its content is hidden and the
        // skeleton shown before anything else.
        adPostView.hideAdContent()
        adPostView.skeleton.setLoading(true)
        // Listener and visibility are set on every bind because the same view is reused for
        // different items and may carry the other state.
        if (ShoppingManager.instance.isShoppingEnabled) {
            adPostView.postNativeAdBinding.shoppingButton.setOnClickListener {
                openShoppingActivity(it)
            }
            adPostView.postNativeAdBinding.shoppingButton.visibility = View.VISIBLE
        } else {
            adPostView.postNativeAdBinding.shoppingButton.visibility = View.GONE
        }
        // Reuse path: an ad that onNativeAdLoaded stored on this item is shown at once, with no
        // new request.
        val ad = viewModel.ad
        if (ad != null) {
            Logger.logInfo("Ads", "Re-using an old native ad in Social Feed.")
            adPostView.skeleton.setLoading(false)
            adPostView.bindNativeAd(ad)
        } else {
            Logger.logInfo("Ads", "Loading a new native ad in Social Feed.")
            // Define the Native Ad Loader and its callback.
            val builder = AdLoader.Builder(MainApp.appContext, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            // The lambda captures viewModel rather than reading boundItem, so the ad is attached
            // to the item that requested it even if the holder has moved on.
            builder.forNativeAd { ad -> onNativeAdLoaded(viewModel, ad) }
            builder.withAdListener(object : ActivityAdListener(feedAdapter.activity, null) {
                override fun onAdFailedToLoad(errorCode: LoadAdError) {
                    Logger.logWarning("Ads", "Failed to load native ad in Social Feed.")
                    super.onAdFailedToLoad(errorCode)
                    // A late failure leaves the view alone once it holds another item.
                    if (boundItem !== viewModel) {
                        return
                    }
                    // Ends loading and reveals the content area, and leaves the item without an ad
                    // so its next bind starts a new request.
                    adPostView.skeleton.setLoading(false)
                    adPostView.setAdContentVisible(true)
                    viewModel.ad = null
                }
            })
            val adOptions = NativeAdOptions.Builder()
                .setAdChoicesPlacement(2).build()
            builder.withNativeAdOptions(adOptions)
            val adLoader = builder.build()

            // Now let Google provide us with a new ad.
            adLoader.loadAd(AdManager.instance.getNewAdRequest(feedAdapter.activity))
        }
    }

    /**
     * Starts ShoppingActivity from the adapter's activity; it is wired to the shopping button only
     * while shopping is enabled.
     */
    private fun openShoppingActivity(view: View) {
        ShoppingActivity.start(feedAdapter.activity)
    }

    private fun onNativeAdLoaded(item: FeedItem, ad: NativeAd) {
        // If the activity is gone, the ad is destroyed and not stored, so no item keeps a
        // reference to it.
        if (feedAdapter.activity.isDestroyed) {
            ad.destroy()
            return
        }
        // The cast holds because bind registers this callback only after checking that viewModel
        // is a NativeAdItem.
        val nativeAdWrapper = item as FeedItem.NativeAdItem
        nativeAdWrapper.ad = ad
        // The ad stays on its item; the view shows it only if it still holds that item.
        if (boundItem !== item) {
            return
        }

        adPostView.skeleton.setLoading(false)
        adPostView.bindNativeAd(ad)
    }
}
