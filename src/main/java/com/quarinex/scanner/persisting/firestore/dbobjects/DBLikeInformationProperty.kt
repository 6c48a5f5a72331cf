/*
 * Stores the time of a like as a Firestore Timestamp. The overrides only re-expose the interface
 * defaults, with Exclude so Firestore does not serialize them.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.Timestamp
import com.google.firebase.firestore.Exclude

data class DBLikeInformationProperty(val likeDateTime: Timestamp) : DBObjectProperties {
    @get:Exclude
    override val fieldsToSave: List<String>?
        get() = super.fieldsToSave

    @Exclude
    override fun getStability(): Int = super<DBObjectProperties>.getStability()
}
