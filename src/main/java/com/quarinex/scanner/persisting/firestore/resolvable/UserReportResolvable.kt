package com.quarinex.scanner.persisting.firestore.resolvable

import android.os.Parcel
import android.os.Parcelable

import com.quarinex.scanner.persisting.firestore.ReportDocumentPath
import com.quarinex.scanner.persisting.firestore.dbobjects.DBUserReportEntry
import com.quarinex.scanner.persisting.firestore.dbobjects.DBUserReportEntryProperties
import com.quarinex.scanner.persisting.firestore.unitPair

/**
 * A firebase user report entry resolvable. Resolving from the database returns a DBUserReportEntry object.
 *
 * @property userID The id of the reported user.
 * @property reporterID The id of the reporter user.
 */
class UserReportResolvable(
    val userID: String, val reporterID: String
) : FirebaseObjectResolvable<DBUserReportEntryProperties, DBUserReportEntry> {

    override fun propertiesToObject(prop: DBUserReportEntryProperties) = DBUserReportEntry(userID, reporterID, prop)


    /**
     * The path is keyed by the reported user and then the reporter. Each pair therefore maps to a
     * single document, and a repeated report by the same reporter targets the same entry.
     */
    override val dbDocument get() = ReportDocumentPath.documentReference(unitPair(userID), reporterID)

    override val targetPropertyClass get() = DBUserReportEntryProperties::class.java


    override fun describeContents(): Int = 0

    /**
     * Both fields are plain strings, so swapping this order would silently exchange the two ids on
     * reading. createFromParcel reads userID first.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userID)
        dest.writeString(reporterID)
    }


    companion object {

        /**
         * The creator needed if this class implements [Parcelable].
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UserReportResolvable> = UserReportResolvableCreator()
    }


    class UserReportResolvableCreator : Parcelable.Creator<UserReportResolvable> {

        /**
         * This reads in the same order writeToParcel writes: reported user, then reporter.
         */
        override fun createFromParcel(parcel: Parcel): UserReportResolvable = UserReportResolvable(
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun newArray(size: Int): Array<UserReportResolvable?> = arrayOfNulls(size)
    }

}
