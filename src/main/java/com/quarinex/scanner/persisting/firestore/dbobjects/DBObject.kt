package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.firestore.DocumentReference

/**
 * Represents a Firestore object
 *
 */
interface DBObject : DBWithProperty {
    override val properties: DBProperties
    override val path: DocumentReference

    /**
     * The ID of this object
     */
    val id: String get() = path.id
}
