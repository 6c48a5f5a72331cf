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

object HashUtils {
    /**
     * A stable int for the given text: the first four bytes of its SHA-256 digest. The same text
     * always gives the same value, across processes and app versions.
     */
    @JvmStatic
    fun hash(text: String): Int =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).take(4)
            .fold(0) { acc, byte -> (acc shl 8) or (byte.toInt() and 0xff) }

    /**
     * A count in short form: up to 999 as is, then with a K (thousands) or M (millions) suffix and
     * one decimal below 10, e.g. 1234 gives "1.2K", 56789 gives "56K".
     */
    @JvmStatic
    fun formatCount(count: Number): String {
        val n = count.toLong()
        val (value, suffix) = when {
            n >= 1_000_000 -> n / 1_000_000.0 to "M"
            n >= 1_000 -> n / 1_000.0 to "K"
            else -> return n.toString()
        }
        return if (value < 10) String.format(java.util.Locale.US, "%.1f%s", Math.floor(value * 10) / 10, suffix)
        else "${value.toLong()}$suffix"
    }
}
