package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.firestore.ReportDocumentPath
import com.quarinex.scanner.persisting.firestore.unitPair

/**
 * A single report entry. One entry is defined by the reported user and the reporter,
 * both of which make up the document path.
 */


class DBUserReportEntry(val userID: String,
                        val reporterID: String,
                        override val properties: DBUserReportEntryProperties) : DBObjectWithPropertyType<DBUserReportEntryProperties> {
    override val id: String
        get() = super.id

    /**
     * The path depends only on the reported user and the reporter, so a repeat report by the same
     * reporter resolves to the same document.
     */
    override val path: DocumentReference
        get() = ReportDocumentPath.documentReference(userID.unitPair(), reporterID)



}
