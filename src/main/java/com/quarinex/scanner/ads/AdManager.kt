package com.quarinex.scanner.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.shopping.BillingHelperProvider
import com.quarinex.scanner.utils.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * The app's ads: the ad SDK's start ([initializeSync]), whether ads are shown ([isAdsEnabled]: not
 * to premium users), the user's consent to personalized ads ([isAdsAllowed], asked by
 * [showConsentForm] and kept in the preferences), and the banner views and requests.
 */
class AdManager private constructor(context: Context) {

    companion object {
        private const val TAG = "Ads"
        private const val PREFERENCES = "com.quarinex.catscanner.Ads"
        private const val KEY_CONSENT = "PERSONALIZED_ADS_CONSENT"

        @Volatile
        private var created: AdManager? = null

        /** Starts the ad SDK for this process (the app's start). */
        @JvmStatic
        fun initializeSync() {
            val manager = AdManager(MainApp.getAppContext())
            created = manager
            MobileAds.initialize(MainApp.getAppContext()) {
                manager.isReady = true
                Logger.i(TAG, "Mobile Ads initialized.")
            }
        }

        @JvmStatic
        fun getInstance(): AdManager =
            created ?: synchronized(this) { created ?: AdManager(MainApp.getAppContext()).also { created = it } }

        val instance: AdManager @JvmName("instance") get() = getInstance()
    }

    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val consent = MutableStateFlow(preferences.getBoolean(KEY_CONSENT, false))

    /** The ad SDK has started. */
    @Volatile
    var isReady: Boolean = false
        private set

    /** Ads are shown: the user owns no premium. */
    val isAdsEnabled: Boolean get() = !BillingHelperProvider.getInstance().hasPremium()

    /** The user agreed to personalized ads. */
    val isAdsAllowed: Boolean get() = consent.value

    /** The consent answer, and each change of it. */
    val consentState: StateFlow<Boolean> get() = consent

    fun createNewAdMobBannerAdObject(context: Context, adUnitId: String): AdView =
        AdView(context).apply {
            setAdSize(AdSize.BANNER)
            this.adUnitId = adUnitId
        }

    fun getNewAdRequest(activity: Activity?): AdRequest {
        Logger.d(TAG, "New ad request (personalized: $isAdsAllowed) for ${activity?.localClassName ?: "the app"}.")
        // Without consent, the request asks AdMob for non-personalized ads.
        val builder = AdRequest.Builder()
        if (!isAdsAllowed) builder.addNetworkExtrasBundle(AdMobAdapter::class.java, Bundle().apply { putString("npa", "1") })
        return builder.build()
    }

    /** Asks the user whether ads may be personalized; the answer is kept until asked again. */
    fun showConsentForm(activity: Activity) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(R.string.ad_consent_title)
            .setMessage(R.string.ad_consent_message)
            .setPositiveButton(R.string.ad_consent_agree) { _, _ -> setConsent(true) }
            .setNegativeButton(R.string.ad_consent_decline) { _, _ -> setConsent(false) }
            .show()
    }

    private fun setConsent(allowed: Boolean) {
        Logger.i(TAG, "Ad consent: $allowed")
        preferences.edit().putBoolean(KEY_CONSENT, allowed).apply()
        consent.value = allowed
    }
}

/**
 * Emits whether ads are shown to this user. When that or the user's ad consent changes while
 * [activity] is open, the activity is re-created so it shows the new state.
 */
fun observeAdShown(activity: Activity): Flow<Boolean> {
    val manager = AdManager.getInstance()
    return combine(manager.consentState, BillingHelperProvider.getInstance().billingHelper.ownedPurchases) { allowed, _ ->
        manager.isAdsEnabled to allowed
    }.distinctUntilChanged().drop(1).onEach { activity.recreate() }.map { (shown, _) -> shown }
}
