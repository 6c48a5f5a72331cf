/*
 * Adapts a stored post report to the Report interface by reading its reason, creation time and
 * reporter from the wrapped record's properties. The nested ReportResolvable keeps only the
 * database and a post/report key, so a report can be passed through a Parcel and loaded again
 * later.
 */
package com.quarinex.scanner.persisting.firestore.database

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.quarinex.scanner.persisting.database.entities.Report
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.ParcelableUserEntityResolvable
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostReport
import com.quarinex.scanner.persisting.firestore.resolvable.ReportResolvable as FSReportResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.mustHave
import com.quarinex.scanner.persisting.firestore.unitPair
import java.util.Date

internal class FirestoreReport(
    val db: FirestoreDatabase,
    val inner: DBPostReport
) : Report {

    /**
     * The post ID goes through unitPair and is paired with the report ID, so the resolvable keeps
     * just enough to find this report again.
     */
    override fun asResolvable(): ParcelableResolvable<Report> {
        return ReportResolvable(
            db = db,
            reportID = FSReportResolvable(
                postID = unitPair(inner.postID),
                reportID = inner.reportID
            )
        )
    }

    override val reason: String
        get() = inner.properties.reason
    override val reportDateTime: Date
        get() = inner.properties.creationDateTime.toDate()
    /**
     * An empty creator ID yields null instead of a user lookup; any other ID is resolved through
     * db.getUserByID.
     */
    override val reporter: ParcelableUserEntityResolvable<SocialUser>?
        get() = inner.properties.createdFromUser.takeIf { it.isNotEmpty() }?.let { db.getUserByID(it) }

    override fun toString(): String {
        return inner.toString()
    }

    class ReportResolvable(
        val db: FirestoreDatabase,
        val reportID: FSReportResolvable
    ) : ParcelableResolvable<Report> {
        /**
         * mustHave runs before resolve, and the record it loads is turned back into a Report using
         * the same database.
         */
        override suspend fun resolve(): Report {
            return reportID.mustHave().resolve().asReport(db)
        }
        override suspend fun toUri(): Uri? {
            return null
        }

        /**
         * The database is written first and the report key second, and createFromParcel reads them
         * in that same order, so the two must change together.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            FirestoreDatabase.DatabaseParceler.write(db, dest, flags)
            reportID.writeToParcel(dest, flags)
        }
        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ReportResolvable> {
            override fun createFromParcel(parcel: Parcel): ReportResolvable {
                return ReportResolvable(
                    db = FirestoreDatabase.DatabaseParceler.create(parcel),
                    reportID = FSReportResolvable.CREATOR.createFromParcel(parcel)
                )
            }
            override fun newArray(size: Int): Array<ReportResolvable?> {
                return arrayOfNulls(size)
            }
        }
    }
}
