package com.quarinex.scanner.shopping

import com.quarinex.scanner.MainApp
import com.quarinex.scanner.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The shop as the screens see it: started with the app ([initializeSync]), it reads the owned
 * purchases and the premium prices from the store; [state] tells what the user has.
 */
class ShoppingManager private constructor() {

    /** What the user owns. The store offers no free trial, so no trial is ever active. */
    class State(private val premium: Boolean) {
        fun isPremium(): Boolean = premium
        fun isAdFree(): Boolean = premium
        fun isTrialActive(): Boolean = false
    }

    companion object {
        private const val TAG = "ShoppingManager"

        val instance = ShoppingManager()

        @JvmStatic
        fun initializeSync() {
            val billingHelper = BillingHelperProvider.initialize(MainApp.getAppContext()).billingHelper
            billingHelper.refreshPurchases()
            CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                try {
                    billingHelper.fetchProductDetails().forEach { PremiumBilling.onProductDetails(it) }
                } catch (e: BillingException) {
                    Logger.w(TAG, "Could not read the premium products: ${e.debugMessage}")
                }
            }
        }

        @JvmStatic
        fun state(): State = State(BillingHelperProvider.getInstance().hasPremium())
    }

    val isPremium: Boolean get() = BillingHelperProvider.getInstance().hasPremium()

    /** Premium can be bought: the store lists it and the user does not own it yet. */
    val isShoppingEnabled: Boolean
        get() = BillingHelperProvider.getInstance().let { it.isPremiumAvailable && !it.hasPremium() }
}
