/*
 * Holds one post report under its post ID and report ID, and derives the report's Firestore
 * document reference from those two IDs.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.firestore.PostReportEntryPath
import com.quarinex.scanner.persisting.firestore.unitPair

data class DBPostReport(
    val postID: String,
    val reportID: String,
    override val properties: PostReportProperty
) : DBObjectWithPropertyType<PostReportProperty> {
    /**
     * Recomputed on each access from postID, wrapped by unitPair, and reportID.
     */
    override val path: DocumentReference
        get() = PostReportEntryPath.documentReference(unitPair(postID), reportID)
}
