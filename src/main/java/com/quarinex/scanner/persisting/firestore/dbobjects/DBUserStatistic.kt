/*
 * Binds a user's statistic properties to the document reference that FirestoreRoot builds from
 * that user's ID.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.firestore.FirestoreRoot
import com.quarinex.scanner.persisting.firestore.documentReference

/**
 * Statistic document of a user, located by the user's ID.
 */

data class DBUserStatistic (

    val userID: String,

    override val properties: DBUserStatisticProperties

) : DBObjectWithPropertyType<DBUserStatisticProperties> {

    /**
     * Kept as the interface's default.
     */
    override val id: String
        get() = super.id

    /**
     * Built anew on each read, from userID alone.
     */
    override val path: DocumentReference
        get() = FirestoreRoot.documentReference(userID)


}
