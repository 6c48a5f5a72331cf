package com.quarinex.scanner.shopping

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.robolectric.shadows.ShadowLooper

/**
 * Makes the user own [variant], as the store would after a paid purchase: the purchase is handed to
 * the app's own PurchasesUpdatedListener (the billing stand-in itself never sells anything).
 */
fun payInTheStore(variant: PremiumVariant) {
    ShadowLooper.idleMainLooper() // the app's start has read the store's (empty) purchases first
    val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
    val purchase = Purchase("{\"productId\":\"${variant.id}\",\"purchaseToken\":\"t\",\"purchaseState\":0}", "sig")
    BillingHelperProvider.getInstance().billingHelper.onPurchasesUpdated(ok, listOf(purchase))
}
