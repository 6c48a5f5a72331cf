/*
 * Represents a user as an ID plus SiwaluUserProperties and derives its Firestore document
 * reference from the ID. It flattens to a Parcel by writing the ID, then letting the properties
 * write their own data.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.database.entities.UserEntityID
import com.quarinex.scanner.persisting.firestore.UserDocumentPath
import com.quarinex.scanner.persisting.firestore.documentReference

data class SiwaluUser(
        override val id: String,
        override val properties: SiwaluUserProperties)
    : DBObjectWithPropertyType<SiwaluUserProperties>,
        Parcelable, UserEntityID {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SiwaluUser> = SiwaluUserCreator()
    }

    override val path: DocumentReference
        get() = UserDocumentPath.documentReference(id)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // The properties are written straight into the same parcel after the ID. The creator must
        // therefore read the ID first and then hand the rest of the parcel to
        // SiwaluUserProperties.CREATOR.
        properties.writeToParcel(dest, flags)
    }

    class SiwaluUserCreator : Parcelable.Creator<SiwaluUser> {
        override fun createFromParcel(source: Parcel): SiwaluUser {
            return SiwaluUser(
                    source.readString()!!,
                    SiwaluUserProperties.CREATOR.createFromParcel(source))
        }

        override fun newArray(size: Int): Array<SiwaluUser?> {
            return arrayOfNulls(size)
        }
    }
}
