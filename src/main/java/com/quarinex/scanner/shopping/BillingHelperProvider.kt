package com.quarinex.scanner.shopping

import android.content.Context
import com.quarinex.scanner.MainApp

/**
 * The premium state the app's checks read, from the purchases the store reports to [billingHelper]:
 * premium is the lifetime product, a subscription is the monthly one; either unlocks the premium
 * features (no ads, offline mode, no wait before a result, more votes).
 */
class BillingHelperProvider private constructor(context: Context) {

    companion object {
        @Volatile
        private var created: BillingHelperProvider? = null

        /** Starts a new provider for this process (the app's start). */
        @JvmStatic
        fun initialize(context: Context): BillingHelperProvider = BillingHelperProvider(context).also { created = it }

        @JvmStatic
        fun getInstance(): BillingHelperProvider =
            created ?: synchronized(this) { created ?: initialize(MainApp.getAppContext()) }
    }

    val billingHelper = BillingHelper(context)

    /** The lifetime premium product is owned. */
    val isPremium: Boolean get() = billingHelper.owns(PremiumVariant.LIFETIME)

    /** The premium subscription is owned. */
    val isSubscribed: Boolean get() = billingHelper.owns(PremiumVariant.SUBSCRIPTION)

    /** Either premium product is owned. */
    fun hasPremium(): Boolean = isPremium || isSubscribed

    val isOfflineModeUnlocked: Boolean get() = hasPremium()

    val isConnected: Boolean get() = billingHelper.isConnected

    /** The store lists the lifetime premium product, so it can be bought. */
    val isPremiumAvailable: Boolean get() = billingHelper.productDetails.any { it.productId == PremiumVariant.LIFETIME.id }
}
