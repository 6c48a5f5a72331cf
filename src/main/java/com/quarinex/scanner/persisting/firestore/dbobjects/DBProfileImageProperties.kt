/*
 * Stores a profile image's color plus an optional URL and hash, and is Parcelable so it can be
 * passed between Android components. writeToParcel and the nested creator must handle the same
 * three strings in the same order.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import android.os.Parcel
import android.os.Parcelable

data class ProfileImageProperties(
        val color: String = "",

        // imageURL and imageHash are nullable, since they are not always set.
        val imageURL: String? = null,
        val imageHash: String? = null) : DBObjectProperties, Parcelable {

    /**
     * Exclude keeps Firestore from storing the stability value as a field. The body just forwards
     * to the DBObjectProperties default.
     */
    @com.google.firebase.firestore.Exclude
    override fun getStability(): Int = super<DBObjectProperties>.getStability()

    /** Provides easy access to the keys of this class.  */
    companion object Key {
        val COLOR: String = "color"
        val IMAGE_URL: String = "imageURL"
        val IMAGE_HASH: String = "imageHash"

        @JvmField
        val CREATOR: Parcelable.Creator<ProfileImageProperties> = ProfileImagePropertiesCreator()
    }

    fun withColor(c: Int): ProfileImageProperties {
        // Masking drops the alpha byte, and the format gives six uppercase hex digits. For
        // example, 0xFF00FF00 becomes "#00FF00".
        return copy(color = "#%06X".format(0xFFFFFF and c))
    }

    fun withImageHash(hash: String): ProfileImageProperties {
        return copy(imageHash = hash)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(color)
        dest.writeString(imageURL)
        dest.writeString(imageHash)
    }

    class ProfileImagePropertiesCreator : Parcelable.Creator<ProfileImageProperties> {
        override fun createFromParcel(source: Parcel): ProfileImageProperties {
            // Fields are read in write order. The !! on color cannot fail for parcels written by
            // writeToParcel, because color is non-null there.
            return ProfileImageProperties(
                    source.readString()!!,
                    source.readString(),
                    source.readString())
        }

        override fun newArray(size: Int): Array<ProfileImageProperties?> {
            return arrayOfNulls(size)
        }
    }
}
