/*
 * Holds optional following and follower totals and parcels each nullable Int as a presence flag,
 * followed by the value when one is present.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.Exclude

data class DBFollowProperties(
    val totalFollowing: Int? = null,
    val totalFollowers: Int? = null
) : DBObjectProperties, Parcelable {
    @get:Exclude
    override val fieldsToSave: List<String>?
        get() = super.fieldsToSave

    @Exclude
    override fun getStability(): Int = super<DBObjectProperties>.getStability()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DBFollowProperties> = FollowPropertiesCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A 0 flag means null and nothing follows it, while 1 means an int follows. The creator
        // reads the counters in this same order, so changing the order on either side misaligns
        // them.
        if (totalFollowing == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(totalFollowing)
        }
        if (totalFollowers == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(totalFollowers)
        }
    }

    class FollowPropertiesCreator : Parcelable.Creator<DBFollowProperties> {
        /**
         * Example: totals (null, 5) are written as 0, 1, 5. The first read sees 0 and yields null;
         * the second sees 1 and then reads 5.
         */
        override fun createFromParcel(parcel: Parcel) = DBFollowProperties(
            parcel.readInt().let { if (it == 0) null else parcel.readInt() },
            parcel.readInt().let { if (it == 0) null else parcel.readInt() }
        )

        override fun newArray(size: Int) = arrayOfNulls<DBFollowProperties?>(size)
    }
}
