/*
 * Logs ad lifecycle callbacks for a banner ad and, when an activity is given, reports closed ads
 * to its analyzer. Subclasses override the callbacks and call super to keep this logging.
 */
package ads

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR
import com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST
import com.google.android.gms.ads.AdRequest.ERROR_CODE_NETWORK_ERROR
import com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.quarinex.scanner.activities.BaseActivity
import com.quarinex.scanner.utils.Logger

open class ActivityAdListener(private val activity: BaseActivity?, private val adView: AdView?) :
    AdListener() {

    private val logTag = "Ads"

    /**
     * Builds one message from the numeric code plus a description of the matching AdRequest
     * constant; network and no-fill failures are only logged, while every other code is also
     * passed to the exception overload of Logger.e.
     */
    fun logRequestError(errorCode: Int) {
        val description = "Ad request failed with errorCode: $errorCode. " + when (errorCode) {
            ERROR_CODE_INVALID_REQUEST -> "The ad request was invalid; for instance, the ad unit ID was incorrect."
            ERROR_CODE_NETWORK_ERROR -> "The ad request was unsuccessful due to network connectivity."
            ERROR_CODE_NO_FILL -> "The ad request was successful, but no ad was returned due to lack of ad inventory. "
            ERROR_CODE_INTERNAL_ERROR -> "Something happened internally; for instance, an invalid response was received from the ad server."
            else -> "This error code is unknown."
        }
        Logger.e(logTag, description)
        if (errorCode != ERROR_CODE_NETWORK_ERROR && errorCode != ERROR_CODE_NO_FILL) {
            Logger.e(Exception(description))
        }
    }

    override fun onAdClosed() {
        Logger.d(logTag, "onAdClosed")
        // Both references may be null, as with preloaded ads, in which case nothing is recorded.
        activity?.analyzer?.logAdReturned()
    }

    override fun onAdFailedToLoad(errorCode: LoadAdError) {
        logRequestError(errorCode.code)
    }

    override fun onAdLoaded() {
        Logger.d(logTag, "onAdLoaded")

        // Only logged when this listener was given its view and the view has response info.
        adView?.responseInfo?.let { responseInfo ->
            Logger.d(logTag, "Ad adapter class name: ${responseInfo.mediationAdapterClassName}")
        }
    }

    override fun onAdOpened() {
        Logger.d(logTag, "onAdOpened")
    }
}
