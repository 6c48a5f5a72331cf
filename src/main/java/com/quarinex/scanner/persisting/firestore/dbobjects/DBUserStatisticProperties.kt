package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.Timestamp
import com.google.firebase.firestore.Exclude
import java.util.Date

/**
 * Statistic fields that belong to the user, kept apart from the normal user document.
 */
data class DBUserStatisticProperties(
    val nextPostTime: Timestamp = Timestamp(Date(0L))

) : DBObjectProperties {

    /**
     * Excluded so Firestore does not store these inherited values alongside nextPostTime.
     */
    @Exclude
    override fun getStability(): Int = super<DBObjectProperties>.getStability()
    @get:Exclude
    override val fieldsToSave: List<String>?
        get() = super.fieldsToSave
}
