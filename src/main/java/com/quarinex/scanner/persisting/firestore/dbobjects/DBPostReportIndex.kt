/*
 * Pairs a post ID with the properties of its report index. The Firestore document reference is
 * derived from the ID alone.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.firestore.PostReportDocumentPath
import com.quarinex.scanner.persisting.firestore.documentReference
import com.quarinex.scanner.persisting.firestore.unitPair

data class PostReportIndex(
        val postID: String,
        override val properties: DBPostReportIndexProperties,
) : DBObjectWithPropertyType<DBPostReportIndexProperties> {

    /**
     * This is recomputed on every read and never stored. The ID goes through unitPair before the
     * reference is built.
     */
    override val path: DocumentReference
        get() = PostReportDocumentPath.documentReference(unitPair(postID))

}
