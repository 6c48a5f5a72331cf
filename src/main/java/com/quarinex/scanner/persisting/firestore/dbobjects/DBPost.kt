/*
 * Represents a post document addressed by its id, made Parcelable so it can pass between Android
 * components. Writing puts the id first and then hands the parcel to the properties' own writer,
 * so reading must consume the id first and then the properties.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.database.entities.PostEntityID
import com.quarinex.scanner.persisting.firestore.PostDocumentPath
import com.quarinex.scanner.persisting.firestore.documentReference

data class DBPost(
    override val id: String,
    override val properties: DBPostProperties
) : DBObjectWithPropertyType<DBPostProperties>, Parcelable, PostEntityID {
    override val path: DocumentReference
        get() = PostDocumentPath.documentReference(id)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        properties.writeToParcel(parcel, flags)
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    override fun describeContents(): Int = 0

    /**
     * Android looks up a Parcelable's static field named CREATOR, which this companion provides.
     */
    companion object CREATOR : Parcelable.Creator<DBPost> {
        override fun createFromParcel(parcel: Parcel): DBPost {
            return DBPost(
                parcel.readString() as String,
                DBPostProperties.CREATOR.createFromParcel(parcel),
            )
        }

        override fun newArray(size: Int): Array<DBPost?> {
            return arrayOfNulls(size)
        }
    }
}
