/*
 * Carries an optional list of rights strings for an admin-info document. The inherited
 * fieldsToSave and stability are excluded from Firestore mapping, and the list is parceled with
 * writeStringList.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.Exclude

data class DBAdminInfoProperties(
    val rights: List<String>? = null
) : DBObjectProperties, Parcelable {
    @get:Exclude
    override val fieldsToSave: List<String>?
        get() = super.fieldsToSave

    @Exclude
    override fun getStability(): Int = super<DBObjectProperties>.getStability()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DBAdminInfoProperties> = AdminInfoPropertiesCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(rights)
    }

    class AdminInfoPropertiesCreator : Parcelable.Creator<DBAdminInfoProperties> {
        /**
         * createStringArrayList returns null when writeStringList was given null, so a null rights
         * value stays null after the round trip.
         */
        override fun createFromParcel(parcel: Parcel) = DBAdminInfoProperties(
            parcel.createStringArrayList()
        )

        override fun newArray(size: Int) = arrayOfNulls<DBAdminInfoProperties?>(size)
    }
}
