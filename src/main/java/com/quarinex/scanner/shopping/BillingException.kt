/*
 * Wraps a non-OK Play Billing response code and its debug message in a throwable, then sorts it
 * into categories through derived flags. The simple flags each compare the code with one
 * BillingResponseCode constant. The compound flags combine those results with substring checks on
 * the message, so the same code can land in different categories depending on its text. The
 * purchase handler branches on these flags to decide how an error is reported.
 */
package com.quarinex.scanner.shopping

import com.android.billingclient.api.BillingClient

/**
 * The inherited Throwable message is debugMessage, and the message-based checks below read it.
 */
data class BillingException(val responseCode: Int, val debugMessage: String) : Throwable(debugMessage) {

    val isUserCanceled: Boolean
        get() = responseCode == BillingClient.BillingResponseCode.USER_CANCELED

    val isBillingUnavailable: Boolean
        get() = responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE

    val isItemUnavailable: Boolean
        get() = responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE

    val isItemAlreadyOwned: Boolean
        get() = responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED

    val isNetworkError: Boolean
        get() = responseCode == BillingClient.BillingResponseCode.NETWORK_ERROR

    val isServiceUnavailable: Boolean
        get() = responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE

    /**
     * Example: SERVICE_UNAVAILABLE with the message "Connection timeout" counts as transient, not
     * permanent. The same code with a message lacking all four keywords counts as permanent.
     */
    val isPermanentlyUnavailable: Boolean
        get() = isServiceUnavailable && !isTransientNetworkMessage

    val isUnsupportedFeature: Boolean
        get() = isApiVersionTooLow || isPermanentlyUnavailable

    /**
     * BILLING_UNAVAILABLE counts as retryable only when the API-version message is absent.
     */
    val isRetryable: Boolean
        get() = isNetworkError || isTransientNetworkMessage ||
            (isBillingUnavailable && !isApiVersionTooLow) ||
            responseCode == BillingClient.BillingResponseCode.ERROR ||
            responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED

    /**
     * This phrase is matched case-sensitively, unlike the keywords in isTransientNetworkMessage.
     */
    val isApiVersionTooLow: Boolean
        get() = isBillingUnavailable &&
            message?.contains("Google Play In-app Billing API version is less than") == true

    val isTransientNetworkMessage: Boolean
        get() {
            if (!isServiceUnavailable) return false
            val billingMessage = message ?: return false
            return billingMessage.contains("timeout", ignoreCase = true) ||
                billingMessage.contains("network", ignoreCase = true) ||
                billingMessage.contains("connection", ignoreCase = true) ||
                billingMessage.contains("temporary", ignoreCase = true)
        }

    fun isUnknownResponseCode(): Boolean {
        // Returns true for any code outside these seven, including OK, ITEM_UNAVAILABLE and
        // ITEM_ALREADY_OWNED.
        return responseCode !in listOf(
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.USER_CANCELED,
            BillingClient.BillingResponseCode.NETWORK_ERROR,
            BillingClient.BillingResponseCode.ERROR,
        )
    }

    fun isUnhandledError(): Boolean {
        // Everything except success, user cancellation and the two item states counts as
        // unhandled, so network and service errors return true here.
        return responseCode !in listOf(
            BillingClient.BillingResponseCode.OK,
            BillingClient.BillingResponseCode.USER_CANCELED,
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
        )
    }
}
