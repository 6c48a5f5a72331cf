package com.quarinex.scanner.persisting.firestore.dbobjects

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.Timestamp
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName

/**
 * Holds the date at which a user was blocked.
 */
data class DBUserBlockingProperties(
    @get:PropertyName("blocking_date")
    val blockingDate: Timestamp

) : DBObjectProperties, Parcelable {

    companion object Key {
        val BLOCKING_DATE = "blocking_date"
        @JvmField
        val CREATOR: Parcelable.Creator<DBUserBlockingProperties> = object : Parcelable.Creator<DBUserBlockingProperties> {
            override fun createFromParcel(source: Parcel): DBUserBlockingProperties {
                // The cast throws if null was read. blockingDate is non-null, so writeToParcel
                // never writes null here.
                return DBUserBlockingProperties(
                    source.readParcelable<Timestamp>(DBUserBlockingProperties::class.java.classLoader) as Timestamp
                )
            }

            override fun newArray(size: Int): Array<DBUserBlockingProperties?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Exclude
    override fun getFieldsToSave(): List<String>? {
        return super.getFieldsToSave()
    }

    @Exclude
    override fun getStability(): Int {
        return super.getStability()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This is the only value written, and createFromParcel reads exactly one Parcelable back.
        dest.writeParcelable(blockingDate, flags)
    }
}
