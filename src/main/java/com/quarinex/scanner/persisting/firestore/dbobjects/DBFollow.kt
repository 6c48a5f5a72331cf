/*
 * Pairs a user id with follow counters; its document reference is rebuilt on each access by
 * passing userId.unitPair() to FollowDocumentPath.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.firestore.FollowDocumentPath
import com.quarinex.scanner.persisting.firestore.unitPair

data class DBFollow(
    val userId: String,
    override val properties: DBFollowProperties
) : DBObjectWithPropertyType<DBFollowProperties> {
    override val path: DocumentReference
        get() = FollowDocumentPath.documentReference(userId.unitPair())
}
