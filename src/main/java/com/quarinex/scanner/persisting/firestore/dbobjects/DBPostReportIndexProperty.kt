/*
 * Holds the report counters and block flag stored for a post. Every field has a default, so
 * Firestore can build the object without arguments.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName

data class DBPostReportIndexProperties(
        val totalDistinctReports: Int = 0,
        val lastUpdate: Timestamp? = null,
        @get:PropertyName("isBlocked") @field:PropertyName("isBlocked")
        val isBlocked: Boolean? = null
) : DBObjectProperties {

    /** Provides easy access to the constants of this class.  */
    companion object Key {
        val TOTAL_DISTINCT_REPORTS: String = "totalDistinctReports"
        val LAST_UPDATE: String = "lastUpdate"
        /**
         * The PropertyName annotations fix the stored name to this string. Without them, Firestore
         * mapping of the Kotlin getter isBlocked would use "blocked".
         */
        val IS_BLOCKED: String = "isBlocked"
    }
}
