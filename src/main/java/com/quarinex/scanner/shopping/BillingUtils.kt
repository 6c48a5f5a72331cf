/*
 * Helpers that connect Play Billing results with purchase signature checks. Extension functions
 * turn a BillingResult into a success flag or into a BillingException, returning null when the
 * code is OK, and give a client's connection state a readable name for logging. For verification,
 * createPublicKey decodes a Base64 X.509 key. verifySignature then checks a purchase's original
 * JSON against its Base64 signature with that key, logging and returning false when setup or
 * decoding fails.
 */
package com.quarinex.scanner.shopping

import android.util.Base64
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

// =========================================================================================
// --- Extension functions ---
// =========================================================================================

internal fun BillingResult.isSuccessfulResult(): Boolean {
    return isResponseCodeOk(this)
}

internal fun BillingResult.toBillingException(): BillingException? {
    return buildBillingException(this)
}

/**
 * Codes outside the four known states fall back to "Unknown" followed by the raw number, so a log
 * line still shows the value.
 */
internal fun BillingClient.getConnectionStateName(): String = when (connectionState) {
    BillingClient.ConnectionState.DISCONNECTED -> "Disconnected"
    BillingClient.ConnectionState.CONNECTING -> "Connecting"
    BillingClient.ConnectionState.CONNECTED -> "Connected"
    BillingClient.ConnectionState.CLOSED -> "Closed"
    else -> "Unknown $connectionState"
}

// =========================================================================================
// --- Helper functions ---
// =========================================================================================

private fun isResponseCodeOk(billingResult: BillingResult): Boolean {
    return billingResult.responseCode == BillingClient.BillingResponseCode.OK
}

/**
 * Android's Base64.decode throws IllegalArgumentException on malformed input; only verifySignature
 * catches it, so in createPublicKey it propagates to the caller.
 */
private fun decodeBase64(base64: String): ByteArray =
    Base64.decode(base64, Base64.DEFAULT)

private fun buildBillingException(billingResult: BillingResult): BillingException? {
    return if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
        BillingException(billingResult.responseCode, billingResult.debugMessage)
    } else {
        null
    }
}

// =========================================================================================
// --- Security / Signature Verification functions ---
// =========================================================================================

internal fun createPublicKey(encodedPublicKey: String, keyAlgorithm: String = "RSA"): PublicKey {
    // The string must be a Base64-encoded X.509 key; an encoding that generatePublic rejects
    // raises InvalidKeySpecException, which is not caught here.
    val decodedKey = decodeBase64(encodedPublicKey)
    val keyFactory = KeyFactory.getInstance(keyAlgorithm)
    return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
}

internal fun verifySignature(
    purchase: Purchase,
    publicKey: PublicKey,
    signatureAlgorithm: String = "SHA1withRSA",
): Boolean {
    // The signature covers this exact JSON string; Kotlin's toByteArray encodes it as UTF-8 for
    // the verifier.
    val signedData = purchase.originalJson
    val signature: Signature?
    try {
        signature = Signature.getInstance(signatureAlgorithm)
        signature?.initVerify(publicKey)
        signature?.update(signedData.toByteArray())
    } catch (e: NoSuchAlgorithmException) {
        Log.e(
            BillingHelper.TAG,
            "Cannot initialize Signature instance - algorithm $signatureAlgorithm not found: $e",
        )
        return false
    } catch (e: InvalidKeyException) {
        Log.e(BillingHelper.TAG, "Cannot initialize Signature instance - invalid key: $e")
        return false
    }
    if (signature == null) {
        Log.e(BillingHelper.TAG, "Cannot initialize Signature instance to verify purchase")
        return false
    }

    // Decoding happens after the verifier is set up, so a missing algorithm or bad key is reported
    // before a malformed signature.
    val signatureBytes: ByteArray = try {
        decodeBase64(purchase.signature)
    } catch (e: IllegalArgumentException) {
        Log.e(
            BillingHelper.TAG,
            "Cannot verify purchase - signature is not valid base64: ${purchase.signature}",
        )
        return false
    }

    // also logs the order id on a mismatch and still passes the boolean through unchanged.
    return signature.verify(signatureBytes).also { isOk ->
        if (!isOk) {
            Log.e(BillingHelper.TAG, "Purchase ${purchase.orderId} has an invalid signature")
        }
    }
}
