/*
 * Opens a breed page offline and checks the ad side of the shared screen base. The banner slot
 * holds an AdView that gets no ad, and the consent answer decides whether ad requests ask for
 * non-personalized ads. Premium hides the slot.
 */
package com.quarinex.scanner.activities

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdView
import com.quarinex.scanner.R
import com.quarinex.scanner.ads.AdManager
import com.quarinex.scanner.shopping.PremiumVariant
import com.quarinex.scanner.shopping.payInTheStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** The base of every screen: a screen with ads opens with its toolbar and banner slot. */
@RunWith(RobolectricTestRunner::class)
class AdBannerScreenTest {
    /** A breed page, offline so that it builds its sections from the breed database alone. */
    private fun openBreedPage(): BreedActivity {
        val app = RuntimeEnvironment.getApplication()
        // Setting the active network info to null is what makes the page offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val intent = Intent(app, BreedActivity::class.java).putExtra("com.quarinex.catscanner.EXTRA_BREED_KEY", "bengal")
        // Idling runs the work the page posted while it was being set up.
        return Robolectric.buildActivity(BreedActivity::class.java, intent).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    @Test
    fun unpaidScreenShowsItsBannerWhichGetsNoFill() {
        val page = openBreedPage()
        assertEquals(page.breed.displayName, page.supportActionBar!!.title.toString())
        val slot = page.findViewById<ViewGroup>(R.id.ad_container)
        assertEquals(View.VISIBLE, slot.visibility)
        assertTrue(slot.getChildAt(0) is AdView)
        // The no-fill log under the Ads tag shows that an ad request was actually made.
        assertTrue(ShadowLog.getLogsForTag("Ads").any { "no ad was returned" in it.msg })
    }

    @Test
    fun aDeclinedConsentAsksForNonPersonalizedAdsAndAnAgreedOneDoesNot() {
        val page = openBreedPage()
        fun answerConsent(button: Int): String? {
            AdManager.getInstance().showConsentForm(page)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            ShadowLooper.idleMainLooper() // the dialog posts the click
            // The npa extra of the AdMob adapter bundle marks a request for non-personalized ads;
            // the safe call yields null when the bundle is absent.
            return AdManager.getInstance().getNewAdRequest(page).getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa")
        }
        assertEquals("1", answerConsent(DialogInterface.BUTTON_NEGATIVE))
        // Agreeing after declining removes the marker again, so the latest answer is the one that
        // counts.
        assertEquals(null, answerConsent(DialogInterface.BUTTON_POSITIVE))
    }

    @Test
    fun premiumHidesTheBannerSlot() {
        // Premium is bought before the page opens, so the page sees it while setting up.
        payInTheStore(PremiumVariant.LIFETIME)
        val page = openBreedPage()
        assertEquals(View.GONE, page.findViewById<View>(R.id.ad_container).visibility)
    }
}
