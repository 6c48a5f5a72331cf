package com.quarinex.scanner.shopping

import com.android.billingclient.api.BillingClient

/**
 * The premium products sold in the store: [id] is the store's product id, [productType] its kind
 * (one-time in-app product or subscription). [price] stays null until the store has listed the
 * product (see [PremiumBilling.onProductDetails]).
 */
enum class PremiumVariant(@JvmField val id: String, val productType: String) {
    LIFETIME("premium_lifetime", BillingClient.ProductType.INAPP),
    SUBSCRIPTION("premium_subscription", BillingClient.ProductType.SUBS);

    var price: Price? = null

    companion object {
        fun fromProductId(productId: String): PremiumVariant? = values().firstOrNull { it.id == productId }
    }
}
