/*
 * Resolves a user's report index document in Firestore into a DBUserReport. It also builds a
 * paginated query over the individual report entries filed against that user. Only userID is kept
 * as state, and every reference and query is rebuilt from it on each access.
 */
package com.quarinex.scanner.persisting.firestore.resolvable

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.firestore.Query
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.firestore.ReportDocumentPath
import com.quarinex.scanner.persisting.firestore.UserReportIndexPath
import com.quarinex.scanner.persisting.firestore.dbobjects.DBUserReport
import com.quarinex.scanner.persisting.firestore.dbobjects.DBUserReportEntry
import com.quarinex.scanner.persisting.firestore.dbobjects.DBUserReportEntryProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.DBUserReportProperties
import com.quarinex.scanner.persisting.firestore.documentReference
import com.quarinex.scanner.persisting.firestore.unitPair

/**
 * A firebase user reports resolvable. Resolving from the database returns a DBUserReport object.
 *
 * @property userID The id of the user.
 */
class ReportEntriesResolvable(
    val userID: String
) : FirebaseObjectResolvable<DBUserReportProperties, DBUserReport> {

    override val dbDocument get() = UserReportIndexPath.documentReference(userID)

    override val targetPropertyClass get() = DBUserReportProperties::class.java

    /**
     * Null returns every entry, while true or false keeps only entries whose ACTIVE field equals
     * it. Both branches sort newest first by TIMESTAMP, so onlyActive = false yields the inactive
     * entries with the latest at the top.
     */
    fun reportEntries(onlyActive: Boolean? = null): Paginator<DBUserReportEntry> {
        val query = ReportDocumentPath.collectionReference(unitPair(userID)).let {
            if (onlyActive == null)
                it.orderBy(DBUserReportEntryProperties.Key.TIMESTAMP, Query.Direction.DESCENDING)
            else
                it.whereEqualTo(DBUserReportEntryProperties.Key.ACTIVE, onlyActive)
                    .orderBy(DBUserReportEntryProperties.Key.TIMESTAMP, Query.Direction.DESCENDING)
        }
        return ReportEntriesPaginator(query, null, userID)
    }

    /**
     * userID comes from this resolvable, not from the stored properties.
     */
    override fun propertiesToObject(prop: DBUserReportProperties) = DBUserReport(userID, prop)

    fun userID() = UserResolvable(userID)


    override fun describeContents(): Int = 0

    /**
     * Exactly one string is written and createFromParcel reads exactly one back, so any new field
     * must be added to both in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userID)
    }


    companion object {

        /**
         * The creator needed if this class implements [Parcelable].
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ReportEntriesResolvable> = ReportEntriesResolvableCreator()
    }


    class ReportEntriesResolvableCreator : Parcelable.Creator<ReportEntriesResolvable> {

        /**
         * The !! throws if the parcel holds a null string here.
         */
        override fun createFromParcel(parcel: Parcel): ReportEntriesResolvable =
            ReportEntriesResolvable(
                parcel.readString()!!
            )

        override fun newArray(size: Int): Array<ReportEntriesResolvable?> = arrayOfNulls(size)
    }

}
