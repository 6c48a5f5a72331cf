package com.quarinex.scanner.exceptions

/**
 * A bitmap of a history entry (or one of its input images) could not be loaded or derived.
 */
class BitmapLoadingFailed @JvmOverloads constructor(message: String?, cause: Throwable? = null) :
    Exception(message, cause)
