package com.quarinex.scanner.shopping

import android.content.Intent
import com.quarinex.scanner.activities.BaseActivity
import com.quarinex.scanner.utils.Logger

/**
 * Ties one purchase screen ([activity]) to the store: the screen forwards its lifecycle calls, asks
 * for a purchase with [launchPurchaseFlow] and hears the outcome through [premiumPurchaseListener].
 */
abstract class BaseBillingHandler(
    protected val activity: BaseActivity,
    private val premiumPurchaseListener: PremiumPurchaseListener
) {
    private val logTag = "Billing"

    /** Starts the store's purchase flow for [variant]; the outcome arrives through the listener. */
    abstract fun launchPurchaseFlow(variant: PremiumVariant)

    open fun onResume() {}

    open fun onDestroy() {}

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {}

    /**
     * Premium is owned: the purchase is reported as done. When the store said so without handing
     * over the purchase (already owned), its purchases are read again.
     */
    protected fun activatePremium() {
        val provider = BillingHelperProvider.getInstance()
        if (!provider.hasPremium()) provider.billingHelper.refreshPurchases()
        activity.analyzer.setPremiumProperty(true)
        reportResult(false, null, null, true)
    }

    /** The premium prices are known now. */
    protected fun updatePremiumPrice() {
        premiumPurchaseListener.onPremiumPriceUpdated()
    }

    /**
     * Reports the end of a purchase. A [message] is logged as a warning, an [error] is also
     * reported as an exception; a cancel by the user is neither.
     */
    protected fun reportResult(userCanceled: Boolean, message: String?, error: Throwable?, purchased: Boolean) {
        if (userCanceled) {
            Logger.i(logTag, "The user canceled the purchase.")
        } else if (error != null) {
            Logger.error(logTag, message ?: "The purchase failed.", error)
            Logger.logException(error)
        } else if (message != null) {
            Logger.warn(logTag, message)
        }
        premiumPurchaseListener.onPurchaseResult(purchased, userCanceled, if (userCanceled) null else message ?: error?.message)
    }
}
