/*
 * Wraps one lazily built billing client and turns its callback API into suspend functions by
 * suspendCancellableCoroutine, which throw the BillingException that toBillingException returns
 * for a failed result. Owned purchases live in a StateFlow map keyed by product type:
 * refreshPurchases replaces a type's list, and onPurchasesUpdated merges each completed purchase
 * in, acknowledges it and emits it into a shared flow of outcomes. The client is built with this
 * object as its purchase listener, so results of purchase arrive in onPurchasesUpdated. onDestroy
 * drops the client, and billingClient() builds a new one when none exists or the old one is
 * closed.
 */
package com.quarinex.scanner.shopping

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.quarinex.scanner.utils.CoroutineScopeHolder
import com.quarinex.scanner.utils.Logger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The app's connection to the store's billing client. It keeps the purchases the user owns
 * ([ownedPurchases], read from the store and updated by each purchase) and reports each purchase
 * outcome through [purchaseState]. The client connects on first use and again after [onDestroy].
 */
class BillingHelper(context: Context) : PurchasesUpdatedListener {

    companion object {
        const val TAG = "BillingHelper"
    }

    /**
     * The application context keeps the client from holding on to an activity.
     */
    private val appContext = context.applicationContext
    private var client: BillingClient? = null
    /**
     * tryEmit never suspends; with no collector the event is dropped, and with slow collectors up
     * to 16 events wait before tryEmit fails.
     */
    private val purchaseEvents = MutableSharedFlow<CoroutineScopeHolder<Purchase?>>(extraBufferCapacity = 16)
    private val owned = MutableStateFlow<Map<String, List<Purchase>>>(emptyMap())

    /** The purchased (not pending) purchases the store reports, by product type. */
    val ownedPurchases: StateFlow<Map<String, List<Purchase>>> get() = owned

    /** The product details of the last successful [fetchProductDetails]. */
    @Volatile
    var productDetails: List<ProductDetails> = emptyList()
        private set

    /** The store answered the last connection (closing it in [onDestroy] does not change this). */
    @Volatile
    var isConnected: Boolean = false
        private set

    private fun onSetupFinished(billingResult: BillingResult) {
        // Connected only for a result that isSuccessfulResult accepts.
        isConnected = billingResult.isSuccessfulResult()
        if (!isConnected) Logger.w(TAG, "No billing connection: ${billingResult.debugMessage}")
    }

    /**
     * A type with no entry yet counts as an empty list, so the variant is not owned.
     */
    fun owns(variant: PremiumVariant): Boolean =
        owned.value[variant.productType].orEmpty().any { variant.id in it.products }

    /** Each purchase the store completes ([CoroutineScopeHolder.Success]) or fails ([CoroutineScopeHolder.Failure]). */
    fun purchaseState(): Flow<CoroutineScopeHolder<Purchase?>> = purchaseEvents

    /**
     * A disconnected but not closed client is reused and reconnected below; only a closed or
     * missing one is rebuilt.
     */
    private fun billingClient(): BillingClient = client?.takeIf { it.connectionState != BillingClient.ConnectionState.CLOSED }
        ?: BillingClient.newBuilder(appContext).setListener(this).enablePendingPurchases().build().also { client = it }

    /** Connects the client if needed; a failed connection throws its [BillingException]. */
    private suspend fun connectedClient(): BillingClient {
        val billingClient = billingClient()
        // An already connected client is returned without a new connection attempt.
        if (billingClient.isReady) return billingClient
        return suspendCancellableCoroutine { continuation ->
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    onSetupFinished(billingResult)
                    // The call is cancellable, so the caller may be gone; this also keeps a later
                    // setup callback on the same listener from resuming the continuation a second
                    // time.
                    if (!continuation.isActive) return
                    val error = billingResult.toBillingException()
                    if (error == null) continuation.resume(billingClient) else continuation.resumeWithException(error)
                }

                // A disconnect does not resume the continuation; it keeps waiting for a setup
                // result.
                override fun onBillingServiceDisconnected() {
                    isConnected = false
                    Logger.w(TAG, "Billing service disconnected (${billingClient.getConnectionStateName()}).")
                }
            })
        }
    }

    /** Reads the premium products from the store; their prices are applied by the caller. */
    suspend fun fetchProductDetails(): List<ProductDetails> {
        val billingClient = connectedClient()
        // One query per product type, run one after another; variants of two types lead to two
        // queries, and any failed query throws out of the whole call.
        val details = PremiumVariant.values().groupBy { it.productType }.flatMap { (type, variants) ->
            val products = variants.map {
                QueryProductDetailsParams.Product.newBuilder().setProductId(it.id).setProductType(type).build()
            }
            suspendCancellableCoroutine<List<ProductDetails>> { continuation ->
                billingClient.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder().setProductList(products).build()
                ) { result, list ->
                    val error = result.toBillingException()
                    if (error == null) continuation.resume(list) else continuation.resumeWithException(error)
                }
            }
        }
        // Stored only when every query succeeded, so a failure keeps the previous details.
        productDetails = details
        return details
    }

    /** Opens the store's purchase flow; its end arrives in [onPurchasesUpdated]. */
    suspend fun purchase(activity: Activity, details: ProductDetails) {
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        // Only subscriptions carry offer details; for a one-time product this is null and no offer
        // token is set.
        details.subscriptionOfferDetails?.firstOrNull()?.let { productParams.setOfferToken(it.offerToken) }
        val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams.build())).build()
        // Only the flow's launch is checked here; the purchase itself ends later in
        // onPurchasesUpdated.
        connectedClient().launchBillingFlow(activity, flowParams).toBillingException()?.let { throw it }
    }

    /** Reads the owned purchases of every product type from the store. */
    fun refreshPurchases() {
        val billingClient = billingClient()
        val query = {
            for (type in listOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS)) {
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { result, purchases ->
                    if (result.isSuccessfulResult()) {
                        // Pending purchases are left out, so owns counts them only once they are
                        // purchased.
                        owned.value = owned.value + (type to purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED })
                    } else {
                        // A failed read keeps the list from before.
                        Logger.w(TAG, "Could not read the purchases ($type): ${result.debugMessage}")
                    }
                }
            }
        }
        if (billingClient.isReady) {
            query()
        } else {
            // Unlike connectedClient this does not wait: the query runs from the setup callback,
            // and only when the connection succeeded.
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    onSetupFinished(billingResult)
                    if (isConnected) query()
                }

                override fun onBillingServiceDisconnected() {
                    isConnected = false
                }
            })
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val error = billingResult.toBillingException()
        if (error != null) {
            // Any failed result, whatever its purchases, becomes one Failure event.
            purchaseEvents.tryEmit(CoroutineScopeHolder.Failure(error))
            return
        }
        for (purchase in purchases.orEmpty()) {
            // Pending purchases are only logged; they produce no event and are not counted as
            // owned.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                Logger.i(TAG, "Purchase pending: ${purchase.products}")
                continue
            }
            // The type comes from the variant whose id the purchase lists; a purchase matching no
            // variant is filed as a one-time product.
            val type = PremiumVariant.values().firstOrNull { it.id in purchase.products }?.productType ?: BillingClient.ProductType.INAPP
            // Removes any entry with the same purchase token before appending, so a purchase
            // already read by refreshPurchases is not listed twice.
            owned.value = owned.value + (type to (owned.value[type].orEmpty().filter { it.purchaseToken != purchase.purchaseToken } + purchase))
            if (!purchase.isAcknowledged) acknowledge(purchase)
            purchaseEvents.tryEmit(CoroutineScopeHolder.Success(purchase))
        }
    }

    private fun acknowledge(purchase: Purchase) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        // The answer is not awaited, and a failure is only logged.
        billingClient().acknowledgePurchase(params) { result ->
            if (!result.isSuccessfulResult()) Logger.w(TAG, "Could not acknowledge ${purchase.products}: ${result.debugMessage}")
        }
    }

    /** Reads the purchases again, e.g. ones completed while the app was away. */
    fun onResume() = refreshPurchases()

    /** Closes the client connection; the owned purchases stay known and the next use reconnects. */
    fun onDestroy() {
        client?.endConnection()
        // The next billingClient() call builds a fresh client; owned purchases and isConnected
        // stay as they were.
        client = null
    }
}
