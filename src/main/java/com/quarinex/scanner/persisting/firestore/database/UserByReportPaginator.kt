package com.quarinex.scanner.persisting.firestore.database

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.quarinex.scanner.persisting.firestore.dbobjects.DBUserReport
import com.quarinex.scanner.persisting.firestore.dbobjects.DBUserReportProperties
import com.quarinex.scanner.utils.forClass
import com.quarinex.scanner.utils.log

/**
 * Pages over the report summaries of the reported users.
 */
internal class UserByReportPaginator(
    val database: FirestoreDatabase,
    override val basicQuery: Query,
    override val after: DocumentSnapshot?
) : FirebaseQueryPaginator<DBUserReport> {

    override fun newPaginator(lastDoc: DocumentSnapshot) = UserByReportPaginator(database, basicQuery, lastDoc)

    /**
     * The document id is the id of the reported user. A document that cannot be parsed is logged
     * and dropped from the page.
     */
    override fun convertDoc(doc: DocumentSnapshot): DBUserReport? {
        val properties = doc.toObject(DBUserReportProperties::class.java) ?: let {
            log(forClass(this), "Cannot parse user report of id ${doc.id}")
            return null
        }
        return DBUserReport(doc.id, properties)
    }
}
