/*
 * Stores when a followed-by relation was recorded as a Firestore Timestamp and parcels it using
 * the Timestamp's own Parcelable form. The companion, named Key, supplies both the parcel creator
 * and the field name constant.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.Timestamp
import com.google.firebase.firestore.Exclude

data class DBFollowedByProperties(
    val timestamp: Timestamp
) : DBObjectProperties, Parcelable {
    @get:Exclude
    override val fieldsToSave: List<String>?
        get() = super.fieldsToSave

    @Exclude
    override fun getStability(): Int = super<DBObjectProperties>.getStability()

    companion object Key {
        @JvmField
        val CREATOR: Parcelable.Creator<DBFollowedByProperties> = FollowedByPropertiesCreator()

        // Equals the timestamp property's name, which is the key Firestore's default mapping uses
        // for that field.
        val TIMESTAMP = "timestamp"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(timestamp, flags)
    }

    class FollowedByPropertiesCreator : Parcelable.Creator<DBFollowedByProperties> {
        /**
         * Timestamp is resolved with this class's class loader, and the non-null assertion throws
         * if the parcel held a null parcelable.
         */
        override fun createFromParcel(parcel: Parcel) = DBFollowedByProperties(
            parcel.readParcelable<Timestamp>(DBFollowedByProperties::class.java.classLoader)!!
        )

        override fun newArray(size: Int) = arrayOfNulls<DBFollowedByProperties?>(size)
    }
}
