package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.IgnoreExtraProperties
import com.quarinex.scanner.persisting.firestore.ParcelableFirestoreExclusions

/**
 * Stored documents may carry fields with no matching property; Firestore skips them instead of
 * warning while reading.
 */
@IgnoreExtraProperties
interface DBProperties : ParcelableFirestoreExclusions {
    /**
     * The fields to be uploaded to Firestore when saving, `null` by default.
     */
    @get:Exclude
    val fieldsToSave: List<String>? get() = null

    /**
     * Not a document field; re-annotated so the override is excluded too.
     */
    @Exclude
    override fun getStability(): Int = super.getStability()
}
