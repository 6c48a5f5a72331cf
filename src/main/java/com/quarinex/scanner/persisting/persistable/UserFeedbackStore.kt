package com.quarinex.scanner.persisting.persistable

import feedback.AppUserFeedback

/** The user feedback (contact form) that waits to be sent. */
class UserFeedbackStore private constructor() : SerializableStore<AppUserFeedback>("pendingUserFeedback") {
    companion object {
        private val instance = UserFeedbackStore()

        @JvmStatic
        fun getInstance() = instance
    }
}
