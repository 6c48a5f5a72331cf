package com.quarinex.scanner.exceptions.classificationfailed

import androidx.annotation.StringRes
import com.quarinex.scanner.R

/**
 * A classification could not be finished. It travels (serialized) in an intent to the error screen,
 * which shows [titleResId] and [detailResId], hides the retry button when [shouldHideRetry], and
 * picks its hint by [isOffline].
 *
 * @param offline Whether the classification ran offline, on the model files of this device.
 */
open class ClassificationFailed(message: String?, cause: Throwable?, private val offline: Boolean) :
    Exception(message, cause) {

    fun isOffline(): Boolean = offline

    @StringRes
    open fun titleResId(): Int = R.string.classification_failed_title

    /** The explanation for the user, or null for none. */
    @StringRes
    open fun detailResId(): Int? =
        if (offline) R.string.classification_failed_detail_offline else R.string.classification_failed_detail_online

    /** Whether retrying the same entry cannot help. */
    open fun shouldHideRetry(): Boolean = false
}
