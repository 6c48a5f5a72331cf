package com.quarinex.scanner.persisting.firestore.database

import com.google.firebase.firestore.m_2
import kotlinx.coroutines.flow.FlowCollector

class LikeStateCollector(
    private val collector: FlowCollector<Boolean>,
    private val userID: String?,
    private val implementor: TopLevelPostFromDBImplementor
) : FlowCollector<m_2> {
    override suspend fun emit(value: m_2) {
        // Read on every emission, so a login change between values takes effect. A null userID
        // also matches when nobody is logged in.
        val loggedInCurUserID = K_2.getCurrentUser()
        // For the current user, an enforced like state overrides the stored one
        if (userID == loggedInCurUserID?.id && implementor.enforcedLikeStateIsLike != null) {
            collector.emit(implementor.enforcedLikeStateIsLike!!)
        } else {
            val like = value.a()
            collector.emit(like)
        }
    }
}
