package ads

import android.app.Activity
import android.view.ViewGroup
import com.google.android.gms.ads.AdView
import com.quarinex.scanner.activities.BaseActivity
import com.quarinex.scanner.ads.AdManager

/**
 * A banner ad of the ad unit [adUnitId] for [activity]: placed into a screen's ad container with
 * [attachTo] and requested with [load]; its load and failure are logged by [ActivityAdListener].
 */
class AdBanner(private val activity: Activity, adUnitId: String) {

    val adView: AdView = AdManager.getInstance().createNewAdMobBannerAdObject(activity, adUnitId).also {
        it.adListener = object : ActivityAdListener(activity as? BaseActivity, it) {
            override fun onAdLoaded() {
                super.onAdLoaded()
                loaded = true
            }
        }
    }

    private var loaded = false

    fun attachTo(container: ViewGroup) {
        (adView.parent as? ViewGroup)?.removeView(adView)
        container.addView(adView)
    }

    /** Requests an ad unless one is shown or on its way; a failed request is tried again. */
    fun load() {
        if (loaded || adView.isLoading) return
        adView.loadAd(AdManager.getInstance().getNewAdRequest(activity))
    }

    fun pause() = adView.pause()

    fun resume() = adView.resume()

    fun destroy() = adView.destroy()
}
