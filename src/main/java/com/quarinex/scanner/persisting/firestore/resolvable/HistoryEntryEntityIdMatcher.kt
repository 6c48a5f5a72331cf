/*
 * Compares a HistoryEntryEntityId with another object and offers a private helper that builds a
 * history-entry document reference. matchOther checks another HistoryEntryEntityId on both
 * timestamp string and user id. It checks a HistoryEntry on its timestamp and on the currently
 * signed-in user's id. It returns null for any other type, meaning no decision.
 */
package com.quarinex.scanner.persisting.firestore.resolvable

import app.user.AuthUser
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.persisting.database.entities.HistoryEntryEntityId
import com.quarinex.scanner.persisting.firestore.DocumentKey
import com.quarinex.scanner.persisting.firestore.HistoryEntryPaths
import com.google.firebase.firestore.DocumentReference

/**
 * Builds the reference through HistoryEntryPaths from the user's document key and the entry id.
 */
private fun doc(user: DocumentKey, id: String): DocumentReference = HistoryEntryPaths.documentReference(user, id)

/**
 * Checks if the given [other] object resolves to the same [HistoryEntry] as this object.
 */
fun HistoryEntryEntityId.matchOther(other: Any): Boolean? = when (other) {
    is HistoryEntryEntityId -> timestampString == other.timestampString && userId == other.userId
    is HistoryEntry -> timestampString == other.timestampAsString && userId == AuthUser.getCurrentUser()?.id
    else -> null
}
