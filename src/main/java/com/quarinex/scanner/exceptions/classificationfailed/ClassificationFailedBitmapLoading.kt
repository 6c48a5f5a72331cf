package com.quarinex.scanner.exceptions.classificationfailed

import com.quarinex.scanner.R

/**
 * The image of the entry could not be loaded, so a retry of the same entry fails again.
 */
class ClassificationFailedBitmapLoading(message: String?, cause: Throwable?, offline: Boolean) :
    ClassificationFailed(message, cause, offline) {

    override fun titleResId(): Int = R.string.classification_failed_bitmap_title

    override fun detailResId(): Int? = R.string.classification_failed_bitmap_detail

    override fun shouldHideRetry(): Boolean = true
}
