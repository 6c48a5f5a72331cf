package com.quarinex.scanner.persisting.persistable

import feedback.AppResultFeedback

/** The feedback on classification results that waits to be sent. */
class ResultFeedbackStore private constructor() : SerializableStore<AppResultFeedback>("pendingResultFeedback") {
    companion object {
        private val instance = ResultFeedbackStore()

        @JvmStatic
        fun getInstance() = instance
    }
}
