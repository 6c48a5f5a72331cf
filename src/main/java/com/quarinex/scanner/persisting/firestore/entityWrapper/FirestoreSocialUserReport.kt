/*
 * Exposes a Firestore user report entry as a SocialUserReport, reading every field from the
 * wrapped entry on access. The reported user and the reporter are looked up through the database
 * each time they are read. A missing active flag counts as active, and missing text becomes an
 * empty string. A nested resolvable lets a report travel through a Parcel as the database plus the
 * user/reporter ID pair. Resolving it reloads the entry and wraps it again.
 */
package com.quarinex.scanner.persisting.firestore.entityWrapper

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.SocialUserReport
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.ParcelableUserEntityResolvable
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase
import com.quarinex.scanner.persisting.firestore.dbobjects.DBUserReportEntry
import com.quarinex.scanner.persisting.firestore.resolvable.UserReportResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.mustHave
import java.util.Date

internal class FirestoreSocialUserReport(
    val database: FirestoreDatabase,
    val inner: DBUserReportEntry,
) : SocialUserReport {

    /**
     * Each read calls getUserByID again; nothing is cached here.
     */
    override val user: ParcelableUserEntityResolvable<SocialUser>
        get() = database.getUserByID(inner.userID)
    override val reporter: ParcelableUserEntityResolvable<SocialUser>
        get() = database.getUserByID(inner.reporterID)
    /**
     * A report whose entry has no active flag is treated as active.
     */
    override val isActive: Boolean
        get() = inner.properties.active ?: true

    override val reportDate: Date
        get() = inner.properties.timestamp.toDate()

    /**
     * Only the two IDs are carried, not the text, date or active flag. Those are read again from
     * the entry loaded on resolve.
     */
    override fun asResolvable(): ParcelableResolvable<SocialUserReport> {
        return SocialUserReportResolvable(database, UserReportResolvable(inner.userID, inner.reporterID))
    }

    override val text: String
        get() = inner.properties.reportText ?: ""

    class SocialUserReportResolvable(
        val database: FirestoreDatabase,
        val dbResolvable: UserReportResolvable,
    ) : ParcelableResolvable<SocialUserReport> {
        /**
         * Reloads the report entry identified by the user and reporter IDs, and wraps it with the
         * same database.
         */
        override suspend fun resolve(): SocialUserReport =
            dbResolvable.mustHave().resolve().asSocialUserReport(database)

        /**
         * Reports have no URI form, so this is always null.
         */
        override suspend fun toUri(): Uri? = null

        /** Serialisation */
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SocialUserReportResolvable> =  object : Parcelable.Creator<SocialUserReportResolvable> {
                // Reads in the same order writeToParcel writes: the database first, then the ID
                // resolvable.
                override fun createFromParcel(parcel: Parcel): SocialUserReportResolvable {
                    return SocialUserReportResolvable(
                        database = FirestoreDatabase.DatabaseParceler.create(parcel),
                        dbResolvable = UserReportResolvable.CREATOR.createFromParcel(parcel)
                    )
                }

                override fun newArray(size: Int): Array<SocialUserReportResolvable?> {
                    return arrayOfNulls(size)
                }

            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * This order must match createFromParcel, or the read side would parse the fields wrongly.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(FirestoreDatabase.DatabaseParceler) { database.write(dest, flags) }
            dbResolvable.writeToParcel(dest, flags)
        }
    }
}
