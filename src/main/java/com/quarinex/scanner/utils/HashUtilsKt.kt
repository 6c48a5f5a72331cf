package com.quarinex.scanner.utils

import java.security.MessageDigest

/**
 * Converts a [ByteArray] to a SHA-256 hash as a hexadecimal string.
 */
fun ByteArray.sha256Hex(): String {
    val bytes = MessageDigest.getInstance("SHA-256").digest(this)
    return bytes.toHex()
}

/**
 * Converts a [ByteArray] to a hexadecimal string.
 */
fun ByteArray.toHex(): String {
    // %02x keeps leading zeros, e.g. 0x0a becomes "0a", so SHA-256 always gives 64 characters.
    return joinToString("") { "%02x".format(it) }
}
