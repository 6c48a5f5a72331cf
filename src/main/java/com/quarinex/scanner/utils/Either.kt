package com.quarinex.scanner.utils

/**
 * Both sides hold Any?, so callers must cast value, and null is allowed on either side.
 */
sealed class Either {
    data class Left(val value: Any?) : Either()
    data class Right(val value: Any?) : Either()
}
