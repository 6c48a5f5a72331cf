package com.quarinex.scanner.exceptions

/**
 * An intent or its arguments name no history entry that can be loaded.
 */
class NoValidHistoryEntryIntentException @JvmOverloads constructor(message: String?, cause: Throwable? = null) :
    Exception(message, cause)
