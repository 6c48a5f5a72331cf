/*
 * Narrows a DBObject's properties to type P; id still comes from DBObject, the path's ID.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.firestore.DocumentReference

interface DBObjectWithPropertyType<P : DBObjectProperties> : DBObject {
    override val path: DocumentReference

    override val properties: P
    override val id get() = super<DBObject>.id
}
