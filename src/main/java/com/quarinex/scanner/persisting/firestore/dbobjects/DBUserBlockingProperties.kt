/*
 * Wraps one Firestore timestamp saying when a user was blocked, stored under the name
 * blocking_date. The object can also be passed as a Parcelable. The parcel holds only that
 * timestamp, written with writeParcelable and read back by CREATOR.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.Timestamp
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName

/**
 * Holds the date at which a user was blocked.
 */
data class UserBlockingProperties(
    @get:PropertyName("blocking_date")
    val blockingDate: Timestamp

) : DBObjectProperties, Parcelable {

    companion object Key {
        val BLOCKING_DATE = "blocking_date"
        @JvmField
        val CREATOR: Parcelable.Creator<UserBlockingProperties> = object : Parcelable.Creator<UserBlockingProperties> {
            override fun createFromParcel(source: Parcel): UserBlockingProperties {
                // The cast throws if the parcel held null. writeToParcel only writes the non-null
                // blockingDate.
                return UserBlockingProperties(
                    source.readParcelable<Timestamp>(UserBlockingProperties::class.java.classLoader) as Timestamp
                )
            }

            override fun newArray(size: Int): Array<UserBlockingProperties?> {
                return arrayOfNulls(size)
            }
        }
    }

    @get:Exclude
    override val fieldsToSave: List<String>?
        get() = super.fieldsToSave

    @Exclude
    override fun getStability(): Int = super<DBObjectProperties>.getStability()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(blockingDate, flags)
    }
}
