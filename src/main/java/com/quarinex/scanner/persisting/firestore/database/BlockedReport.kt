/*
 * A stateless singleton report resolvable that always yields null and has no uri. Since it holds
 * no fields, parceling writes nothing.
 */
package com.quarinex.scanner.persisting.firestore.database

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.quarinex.scanner.persisting.database.entities.Report
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable

/**
 * The report of a post that is blocked without a stored report: it resolves to null.
 */
object BlockedReport : ParcelableResolvable<Report> {
    override suspend fun resolve(): Report? = null

    override suspend fun toUri(): Uri? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}

    @JvmField
    val CREATOR: Parcelable.Creator<BlockedReport> = object : Parcelable.Creator<BlockedReport> {
        // Reads nothing back and returns the object itself, so identity survives a parcel round
        // trip.
        override fun createFromParcel(parcel: Parcel) = BlockedReport
        override fun newArray(size: Int): Array<BlockedReport?> = arrayOfNulls(size)
    }
}
