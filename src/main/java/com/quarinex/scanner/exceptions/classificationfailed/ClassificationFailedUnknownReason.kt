package com.quarinex.scanner.exceptions.classificationfailed

/**
 * The classification failed for a reason that has no own type, e.g. the classification process
 * could not be started. [info] describes the state for the logs.
 */
class ClassificationFailedUnknownReason(message: String?, info: String?) :
    ClassificationFailed("$message ($info)", null, false)
