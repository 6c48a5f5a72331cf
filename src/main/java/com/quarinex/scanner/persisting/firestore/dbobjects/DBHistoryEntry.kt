/*
 * Describes one history entry document under a user, whose Firestore reference is built from the
 * user key and the document id. The same id also serves as the entry's timestamp string for
 * HistoryEntryEntityId.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.database.entities.HistoryEntryEntityId
import com.quarinex.scanner.persisting.firestore.DocumentKey
import com.quarinex.scanner.persisting.firestore.HistoryEntryPaths

data class DBHistoryEntry(
    val user: DocumentKey,
    override val id: String,
    override val properties: HistoryEntryProperties
) : DBObjectWithPropertyType<HistoryEntryProperties>, HistoryEntryEntityId {

    override val path: DocumentReference
        get() = HistoryEntryPaths.documentReference(user, id)
    override val timestampString: String
        get() = id // NOTE: The id of the document in FS is the timestamp string of the entry.
    /**
     * Taken from the second component of the user key.
     */
    override val userId: String
        get() = user.second
}
