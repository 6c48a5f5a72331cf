/*
 * Wraps an admin-info document id with its properties and rebuilds the Firestore reference from
 * that id through AdminInfoDocumentPath on every access. Parceling writes the id string first and
 * then lets the properties append their own data. The creator reads in that same order and hands
 * the rest of the parcel to DBAdminInfoProperties.CREATOR, so the two sides must stay aligned.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.firestore.AdminInfoDocumentPath
import com.quarinex.scanner.persisting.firestore.documentReference

data class DBAdminInfo(
    override val id: String,
    override val properties: DBAdminInfoProperties
) : DBObjectWithPropertyType<DBAdminInfoProperties>, Parcelable {
    override val path: DocumentReference
        get() = AdminInfoDocumentPath.documentReference(id)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DBAdminInfo> = AdminInfoCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        properties.writeToParcel(dest, flags)
    }

    class AdminInfoCreator : Parcelable.Creator<DBAdminInfo> {
        /**
         * A null id string in the parcel fails here with NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel) = DBAdminInfo(
            parcel.readString()!!, DBAdminInfoProperties.CREATOR.createFromParcel(parcel)
        )

        override fun newArray(size: Int) = arrayOfNulls<DBAdminInfo?>(size)
    }
}
