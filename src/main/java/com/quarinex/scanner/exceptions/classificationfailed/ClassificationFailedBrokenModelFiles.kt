package com.quarinex.scanner.exceptions.classificationfailed

import com.quarinex.scanner.R

/**
 * The offline model files are missing or cannot be read; the inference screen then asks for them to
 * be downloaded again.
 */
class ClassificationFailedBrokenModelFiles(message: String?, cause: Throwable?) :
    ClassificationFailed(message, cause, true) {

    override fun detailResId(): Int? = R.string.classification_failed_broken_model_files_detail
}
