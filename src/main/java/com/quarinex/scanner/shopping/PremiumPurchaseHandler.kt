/*
 * Drives the premium in-app purchase for an activity through a shared BillingHelper. On creation
 * it loads product details to publish the premium price, and it subscribes to the helper's
 * purchase-state flow. A successful purchase that contains the premium product activates premium,
 * and failures go to error handling. Purchase launches look up the matching ProductDetails in a
 * mutex-guarded cache that is filled on first use, so the startup fetch and later purchases share
 * one query. The coroutines run in a scope built from the activity lifecycle scope's context and
 * are cancelled in onDestroy, which also tears down the helper.
 */
package com.quarinex.scanner.shopping

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.ProductDetails
import com.quarinex.scanner.activities.BaseActivity
import com.quarinex.scanner.utils.AppInstallInfo
import com.quarinex.scanner.utils.CoroutineScopeHolder
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.NetworkUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PremiumPurchaseHandler(
    activity: BaseActivity,
    premiumPurchaseListener: PremiumPurchaseListener
) : BaseBillingHandler(activity, premiumPurchaseListener) {
    /**
     * The scope reuses the lifecycle scope's context, including its Job, so its coroutines also
     * end when the activity's lifecycle is destroyed.
     */
    private val scope: CoroutineScope = CoroutineScope(activity.lifecycleScope.coroutineContext)
    private val mutex = Mutex()
    /**
     * Looked up on every access rather than stored, so calls always go through the provider's
     * current instance.
     */
    val billingHelper: BillingHelper
        get() = BillingHelperProvider.getInstance().billingHelper

    /**
     * Cached ProductDetails. `null` means they have not been fetched yet
     * — the next [queryProductDetails] call fetches them.
     */
    private var cachedProductDetails: List<ProductDetails>? = null

    companion object {
        private val tag = this::class.java.simpleName

        fun getTag(): String = tag
    }

    init {
        // This fetch and the flow collection below run concurrently in scope, so a purchase event
        // may arrive before the price is published.
        scope.launch {
            try {
                fetchPremiumPrice()
            } catch (e: BillingException) {
                handleBillingError(e)
            }
        }
        // A Success with a null value, or one without the premium product, is ignored; non-billing
        // failures are reported with no message.
        billingHelper.purchaseState().onEach { state ->
            when (state) {
                is CoroutineScopeHolder.Success -> {
                    val purchase = state.value
                    if (purchase != null && PremiumBilling.containsPremiumProduct(purchase)) {
                        activatePremium()
                    }
                }
                is CoroutineScopeHolder.Failure -> {
                    val error = state.error
                    if (error is BillingException) {
                        handleBillingError(error)
                    } else {
                        reportResult(false, null, error, false)
                    }
                }
            }
        }.launchIn(scope)
    }

    /**
     * Coroutines are cancelled before the helper's own onDestroy runs.
     */
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
        billingHelper.onDestroy()
    }

    /**
     * Only logs here; any handling of the result is left to the superclass call above.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.info(
            tag, "Redirecting the following activity result to the Google IAP handler: " +
                    "request code $requestCode, result code: $resultCode"
        )
    }

    override fun onResume() {
        super.onResume()
        billingHelper.onResume()
    }

    override fun launchPurchaseFlow(variant: PremiumVariant) {
        scope.launch {
            try {
                // An unknown variant id ends the coroutine silently, with no purchase flow and no
                // error report.
                val details = queryProductDetails().firstOrNull { it.productId == variant.id } ?: return@launch
                billingHelper.purchase(activity, details)
            } catch (e: BillingException) {
                handleBillingError(e)
            }
        }
    }

    /**
     * Returns the cached [ProductDetails] or fetches and caches them.
     */
    suspend fun queryProductDetails(): List<ProductDetails> = mutex.withLock {
        // Held under the lock, so concurrent callers wait for the first fetch instead of issuing
        // parallel queries; a fetch that throws leaves the cache null, so the next call fetches
        // again.
        cachedProductDetails?.let { return it }
        billingHelper.fetchProductDetails().also { cachedProductDetails = it }
    }

    private suspend fun fetchPremiumPrice() {
        try {
            // Each product's details are passed to PremiumBilling before the price is updated
            // once.
            for (details in queryProductDetails()) {
                PremiumBilling.onProductDetails(details)
            }
            updatePremiumPrice()
        } catch (ce: CancellationException) {
            // Cancellation is ignored.
        } catch (e: Exception) {
            // BillingException extends Throwable rather than Exception, so it skips this catch and
            // reaches handleBillingError in init. Other exceptions are logged here, and they go to
            // Logger.logException only while the device is connected.
            val exception = RuntimeException("Could not fetch premium price.", e)
            Logger.warn(tag, exception.message!!)
            if (NetworkUtils.isConnected(activity)) {
                Logger.logException(exception)
            }
        }
    }

    /**
     * Branches are checked in order and each one returns. An owned item activates premium, and a
     * cancellation is reported with no message. Next come unavailable items outside Play installs,
     * then network causes, and otherwise the generic report.
     */
    private fun handleBillingError(e: BillingException) {
        if (e.isItemAlreadyOwned) {
            Logger.warn(tag, "Premium version hasn't been activated yet, although the user seems to have purchased " +
                    "it.")
            activatePremium()
            return
        }
        if (e.isUserCanceled) {
            // The first argument is true only for cancellation, unlike every other report in this
            // method.
            reportResult(true, null, e, false)
            return
        }
        val errorMessage = "Error on IAP (response: ${e.responseCode}): ${e.debugMessage}."
        if (e.isItemUnavailable && !AppInstallInfo.getInstance().isInstalledFromGooglePlay) {
            reportResult(
                false,
                errorMessage +
                        " This seems to be the expected behavior, if the app was not installed using the Google Play Store. The latter seems to be the case right now.",
                null,
                false
            )
            return
        }
        // Example: SERVICE_UNAVAILABLE while offline gets the missing-connection hint, while the
        // same code online falls to the generic report with the exception attached.
        val isServiceUnavailableDueToNetwork = e.isServiceUnavailable && !NetworkUtils.isConnected(activity)
        if (isServiceUnavailableDueToNetwork || e.isNetworkError) {
            reportResult(
                false,
                errorMessage + " Probably, this happened because of a missing Internet connection.",
                null,
                false
            )
        } else {
            reportResult(false, errorMessage, e, false)
        }
    }
}
