package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.Timestamp
import com.google.firebase.firestore.Exclude
import java.util.Date

/**
 * Properties of a single report entry: when it was made, an optional text and whether it is active.
 */


data class DBUserReportEntryProperties(
        val timestamp: Timestamp = Timestamp(Date(0L))
        ,  val reportText: String? = null
        ,  val active: Boolean? = null) : DBObjectProperties {

    /**
     * These strings must match the property names, since Firestore maps document fields by
     * property name.
     */
    companion object Key {
        val TIMESTAMP = "timestamp"
        val REPORT_TEXT = "reportText"
        val ACTIVE = "active"
    }

    /**
     * Excluded so these inherited values are not written as document fields.
     */
    @Exclude
    override fun getStability(): Int = super<DBObjectProperties>.getStability()
    @get:Exclude
    override val fieldsToSave: List<String>?
        get() = super.fieldsToSave
}
