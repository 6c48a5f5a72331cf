/*
 * Holds the summary of reports a user has received; as every constructor parameter has a default,
 * the class also gets a no-argument constructor for Firestore mapping.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.Timestamp
import com.google.firebase.firestore.Exclude
import java.util.Date

/**
 * Summary of the reports a user has received from other users.
 */

data class DBUserReportProperties(
      val totalDistinctReports: Int = 0
    , val lastUpdate: Timestamp = Timestamp(Date(0L))
    , val numberOfBlockages: Int? = null

) : DBObjectProperties {

    /**
     * Each string equals the name of one property above.
     */
    companion object Key {
        val TOTAL_DISTINCT_REPORTS = "totalDistinctReports"
        val LAST_UPDATE = "lastUpdate"
        val NUMBER_OF_BLOCKAGES = "numberOfBlockages"
    }

    @Exclude
    override fun getStability(): Int = super<DBObjectProperties>.getStability()
    @get:Exclude
    override val fieldsToSave: List<String>?
        get() = super.fieldsToSave
}
