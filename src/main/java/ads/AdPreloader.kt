/*
 * Keeps up to two banner ads loading or loaded in the background so a caller can take one without
 * waiting. Each take schedules a delayed refill on the main thread; the refill counts ads still
 * loading plus ads ready and requests the shortfall. Each request's listener moves its view from
 * the loading set to the ready queue on success, or removes and destroys it on failure.
 */
package ads

import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.ads.AdManager
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Keeps a small pool of banner ads pre-loaded.
 */
class AdPreloader {
    private val tag = "Ads"
    /**
     * The refill subtracts in-flight loads as well as finished ones from this total.
     */
    private val targetCount = 2          // how many ads to keep ready
    private val delayMillis = 1500L    // wait before each fill

    private val loadingAds = Collections.newSetFromMap(ConcurrentHashMap<AdView, Boolean>())
    private val readyAds = ConcurrentLinkedQueue<AdView>()

    /** Schedules a delayed top-up of the ad pool. */
    fun schedulePreload() {
        GlobalScope.launch(Dispatchers.Main) {
            delay(delayMillis)
            fillPool()
        }
    }

    @Synchronized
    private fun fillPool() {
        val adManager = AdManager.getInstance()
        // Nothing is requested until the ad manager reports ads enabled and ready; a later
        // schedulePreload call retries.
        if (!adManager.isAdsEnabled || !adManager.isReady) return

        // For example, one ad loading and none ready gives one new request.
        val neededAdsCount = targetCount - loadingAds.size - readyAds.size
        if (neededAdsCount == 0) return
        if (!NetworkUtils.isOnline(MainApp.instance)) {
            Logger.w(tag, "Not preloading intermediate ads, because the client is offline.")
            return
        }

        Logger.i(tag, "Preloading $neededAdsCount intermediate banner ad(s).")

        repeat(neededAdsCount) {
            AdManager.getInstance().createNewAdMobBannerAdObject(
                MainApp.instance,
                "YOUR_AD_UNIT_ID"
            ).also { adView ->
                loadingAds += adView
            }.apply {
                adListener = PreloadListener(this, this@AdPreloader)
            }.also { adView ->
                adView.loadAd(adManager.getNewAdRequest(activity = null))
            }
        }
    }

    /**
     * Returns null when no ad has finished loading; a refill is scheduled either way, replacing
     * the taken ad after the delay.
     */
    fun takeReadyAd(): AdView? =
        readyAds.poll().also {
            schedulePreload()                // always top-up
        }

    private class PreloadListener(private val adView: AdView, private val preloader: AdPreloader) :
        ActivityAdListener(null, adView) {

        override fun onAdFailedToLoad(errorCode: LoadAdError) {
            Logger.e(preloader.tag, "Failed to preload ad, dropping it.")
            super.onAdFailedToLoad(errorCode)
            // A failed ad is destroyed and dropped, so the next fill counts it as missing and requests
            // a replacement.
            preloader.loadingAds -= adView
            adView.destroy()
        }

        override fun onAdLoaded() {
            Logger.d(preloader.tag, "Successfully completed preloading an ad.")
            super.onAdLoaded()
            // Moving the view only after loading ends keeps it counted exactly once during the
            // next refill.
            preloader.loadingAds -= adView
            preloader.readyAds += adView
        }
    }
}
