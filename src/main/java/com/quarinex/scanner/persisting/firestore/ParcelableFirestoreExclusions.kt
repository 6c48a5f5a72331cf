package com.quarinex.scanner.persisting.firestore

import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.IgnoreExtraProperties

/**
 * Properties which are excluded when the object is written to Firestore.
 */
@IgnoreExtraProperties
interface ParcelableFirestoreExclusions {
    /**
     * Stability counter of the document; defaults to 0 and is never written by the app.
     */
    @Exclude
    fun getStability(): Int = 0
}
