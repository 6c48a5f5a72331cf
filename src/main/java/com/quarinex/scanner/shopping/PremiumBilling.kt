/*
 * Turns Play Billing product details into prices stored on PremiumVariant entries and checks
 * whether a purchase includes a premium product. onProductDetails finds the variant whose id
 * matches the product id and gives it a Price built from the product's offer. Unknown product ids
 * are only logged. containsPremiumProduct matches each product of a purchase against the ids of
 * every PremiumVariant value.
 */
package com.quarinex.scanner.shopping

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.quarinex.scanner.utils.Logger
import java.util.Currency

object PremiumBilling {

fun onProductDetails(productDetails: ProductDetails) {
    productDetails.applyProductDetails()
}

fun containsPremiumProduct(purchase: Purchase): Boolean {
    // The id list is rebuilt from all variants on each call, so adding a variant needs no change
    // here.
    val premiumSkus = PremiumVariant.values().map { it.id }
    return purchase.products.any { it in premiumSkus }
}

private fun ProductDetails.applyProductDetails() {
    // fromProductId returns null for an id no variant claims, which takes the logging branch
    // below.
    val variant = PremiumVariant.fromProductId(productId)
    if (variant != null) {
        variant.applyPrice(this)
    } else {
        Logger.log(PremiumPurchaseHandler.getTag(), "Invalid Premium version sku $productId")
    }
}

private fun PremiumVariant.applyPrice(productDetails: ProductDetails) {
    // Subscriptions are priced by the first pricing phase of their first offer.
    val offer: Any? = if (productDetails.productType == BillingClient.ProductType.INAPP) {
        productDetails.oneTimePurchaseOfferDetails
    } else {
        productDetails.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()
    }
    // When a product has no offer or pricing phase, the variant's existing price stays as it was.
    if (offer != null) {
        val amountMicros = when (offer) {
            is ProductDetails.OneTimePurchaseOfferDetails -> offer.priceAmountMicros
            is ProductDetails.PricingPhase -> offer.priceAmountMicros
            else -> 0L
        }
        val currency = when (offer) {
            is ProductDetails.OneTimePurchaseOfferDetails -> offer.priceCurrencyCode
            is ProductDetails.PricingPhase -> offer.priceCurrencyCode
            else -> "USD"
        }
        // Converts micros to units, for example 2_990_000 micros becomes 2.99, and resolves the
        // ISO currency code to a Currency.
        price = Price(amountMicros / 1_000_000.0, Currency.getInstance(currency!!))
    }
}
}
