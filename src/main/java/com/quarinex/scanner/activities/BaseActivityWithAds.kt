package com.quarinex.scanner.activities

import ads.AdBanner
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.quarinex.scanner.R
import com.quarinex.scanner.ads.AdManager

/**
 * A screen with a banner ad in its layout's `ad_container`. The banner comes from
 * [createAdBanner] and is requested on each resume while [shouldShowAds] and the user gets ads
 * (no premium, [AdManager.isAdsEnabled]); otherwise the container is hidden.
 */
open class BaseActivityWithAds @JvmOverloads constructor(@LayoutRes layoutRes: Int = 0) : BaseActivity(layoutRes) {

    private var adBanner: AdBanner? = null

    /** The banner of this screen; null for none. */
    protected open fun createAdBanner(): AdBanner? = null

    /** This screen shows ads (when the user gets any). */
    open fun shouldShowAds(): Boolean = true

    protected open fun getAdContainer(): ViewGroup? = findViewById(R.id.ad_container)

    /** Places the banner into the ad container, if the layout has one. */
    protected open fun initAds() {
        val container = getAdContainer() ?: return
        val banner = createAdBanner() ?: return
        banner.attachTo(container)
        adBanner = banner
    }

    /** Requests the banner when ads are shown here, else hides the ad container. */
    protected open fun loadAdsIfNeeded() {
        if (adBanner == null) initAds()
        val banner = adBanner ?: return
        val show = shouldShowAds() && AdManager.getInstance().isAdsEnabled
        getAdContainer()?.visibility = if (show) View.VISIBLE else View.GONE
        if (show) banner.load()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAds()
    }

    override fun onResume() {
        super.onResume()
        adBanner?.resume()
        loadAdsIfNeeded()
    }

    override fun onPause() {
        adBanner?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        adBanner?.destroy()
        super.onDestroy()
    }
}
