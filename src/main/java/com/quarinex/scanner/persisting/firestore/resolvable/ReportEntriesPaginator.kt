/*
 * Pages through a report query and turns each document into a DBUserReportEntry. userID is passed
 * on to every following page, so all entries name the same reported user.
 */
package com.quarinex.scanner.persisting.firestore.resolvable

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.quarinex.scanner.persisting.firestore.database.FirebaseQueryPaginator
import com.quarinex.scanner.persisting.firestore.dbobjects.DBUserReportEntry
import com.quarinex.scanner.persisting.firestore.dbobjects.DBUserReportEntryProperties
import com.quarinex.scanner.utils.forClass
import com.quarinex.scanner.utils.log

/**
 * Pages over the reports of the user [userID]; the document id is the id of the reporter.
 */
internal class ReportEntriesPaginator(
    override val basicQuery: Query,
    override val after: DocumentSnapshot?,
    val userID: String
) : FirebaseQueryPaginator<DBUserReportEntry> {

    /**
     * The next page reuses basicQuery and userID and starts after lastDoc.
     */
    override fun newPaginator(lastDoc: DocumentSnapshot) = ReportEntriesPaginator(basicQuery, lastDoc, userID)

    override fun convertDoc(doc: DocumentSnapshot): DBUserReportEntry? {
        // A document that toObject can't parse is logged and skipped as null instead of throwing.
        val properties = doc.toObject(DBUserReportEntryProperties::class.java) ?: let {
            log(forClass(this), "Cannot parse report of user $userID by ${doc.id}")
            return null
        }
        // The document id is used as the reporter's id.
        return DBUserReportEntry(userID, doc.id, properties)
    }
}
