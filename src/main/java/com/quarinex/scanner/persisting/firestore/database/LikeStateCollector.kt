/*
 * Maps each Firestore snapshot to a like flag for a boolean collector, with the implementor's
 * enforced like state taking precedence for the logged-in user.
 */
package com.quarinex.scanner.persisting.firestore.database

import com.google.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.flow.FlowCollector

internal class LikeStateCollector(
    private val collector: FlowCollector<Boolean>,
    private val userID: String?,
    private val implementor: TopLevelPostFromDBImplementor
) : FlowCollector<DocumentSnapshot> {
    override suspend fun emit(value: DocumentSnapshot) {
        // With nobody logged in this id is null, so a null userID also matches.
        val loggedInCurUserID = getCurrentUser()
        // For the current user, an enforced like state overrides the stored one
        if (userID == loggedInCurUserID?.id && implementor.enforcedLikeStateIsLike != null) {
            collector.emit(implementor.enforcedLikeStateIsLike!!)
        } else {
            // The document's existence alone means liked.
            val like = value.exists()
            collector.emit(like)
        }
    }
}
