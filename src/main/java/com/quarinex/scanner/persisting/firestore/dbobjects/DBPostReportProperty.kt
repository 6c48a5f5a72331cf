/*
 * Describes one report on a post: the reason, the reporting user and the creation time. The
 * creation time defaults to the moment the object is built, and the keys name the stored fields.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.Timestamp

data class PostReportProperty(
    val reason: String = "",
    val creationDateTime: Timestamp = Timestamp.now(),
    val createdFromUser: String = ""
) : DBObjectProperties {

    /** Provides easy access to the constants of this class.  */
    companion object Key {
        val REASON: String = "reason"
        val CREATION_DATE_TIME: String = "creationDateTime"
        val CREATED_FROM_USER: String = "createdFromUser"
    }
}
