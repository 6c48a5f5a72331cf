/*
 * Points to a single report on a post, keyed by a pair whose second value is the post id, and
 * loads it as a DBPostReport through the FirebaseObjectResolvable contract. The companion's
 * reports function fetches all reports of one post sorted by ascending creation time and builds a
 * DBPostReport from each document, using the document id as the report id. Parceling keeps only
 * the two strings and rebuilds the Unit pair on read.
 */
package com.quarinex.scanner.persisting.firestore.resolvable

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.Query
import com.quarinex.scanner.persisting.firestore.PostReportEntryPath
import com.quarinex.scanner.persisting.firestore.UnitValue
import com.quarinex.scanner.persisting.firestore.unitPair
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostReport
import com.quarinex.scanner.persisting.firestore.dbobjects.PostReportProperty
import kotlinx.coroutines.tasks.await

class ReportResolvable(val postID: Pair<UnitValue, String>, val reportID: String) :
    FirebaseObjectResolvable<PostReportProperty, DBPostReport> {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReportResolvable> = ReportResolvableCreator()

        /**
         * Suspends until the query Task completes, and await rethrows the failure if the query
         * fails.
         */
        suspend fun reports(postID: String): List<DBPostReport> {
            val querySnapshot = PostReportEntryPath.collectionReference(
                unitPair(postID)
            ).orderBy(
                PostReportProperty.Key.CREATION_DATE_TIME,
                Query.Direction.ASCENDING
            ).get().await()

            // map keeps the query order, so the list runs from the oldest report to the newest,
            // and a post with no reports yields an empty list.
            return querySnapshot.documents.map { reportDoc ->
                val prop = reportDoc.toObjectOrError(PostReportProperty::class.java)
                DBPostReport(postID, reportDoc.id, prop)
            }
        }
    }

    override val dbDocument: DocumentReference get() =
        PostReportEntryPath.documentReference(
            postID,
            reportID
        )

    override val targetPropertyClass: Class<PostReportProperty> get() = PostReportProperty::class.java

    /**
     * Only the post id string goes into DBPostReport, and the Unit half of the pair is dropped.
     */
    override fun propertiesToObject(prop: PostReportProperty): DBPostReport =
        DBPostReport(postID.second, this.reportID, prop)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the id string of postID is written; its first value is always Unit.
        dest.writeString(postID.second)
        dest.writeString(reportID)
    }

    class ReportResolvableCreator : Parcelable.Creator<ReportResolvable> {
        override fun createFromParcel(p: Parcel): ReportResolvable {
            // Reads the post id string written by writeToParcel, then the reportID.
            return ReportResolvable(
                Pair(Unit, p.readString()!!),
                p.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ReportResolvable?> {
            return arrayOfNulls(size)
        }
    }
}
