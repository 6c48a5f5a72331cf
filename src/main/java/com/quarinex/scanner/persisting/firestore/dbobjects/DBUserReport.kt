package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.firestore.UserReportIndexPath
import com.quarinex.scanner.persisting.firestore.documentReference

/**
 * Summary of the reports a user has received from other users.
 * The document is located by the reported user's ID.
 */

class DBUserReport(val userID: String,
                          override val properties: DBUserReportProperties) : DBObjectWithPropertyType<DBUserReportProperties> {
    override val id: String
        get() = super.id

    /**
     * Keyed by the reported user's ID alone, so all reports on one user share this single summary
     * document.
     */
    override val path: DocumentReference
        get() = UserReportIndexPath.documentReference(userID)


}
