/*
 * Resolves a post document from Firestore by its id. dbDocument is computed from the id on each
 * access, targetPropertyClass names the class the properties are read into, and propertiesToObject
 * pairs those properties with the id to build a DBPost. reportMetaStatus reads a separate
 * report-index document stored under the same id. The parcel holds only the id.
 */
package com.quarinex.scanner.persisting.firestore.resolvable

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.database.entities.PostEntityID
import com.quarinex.scanner.persisting.firestore.PostReportDocumentPath
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPost
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.PostReportIndex
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostReportIndexProperties

class PostEntityResolvable(override val id: String) : FirebaseObjectResolvable<DBPostProperties, DBPost>,
    PostEntityID {
    override val dbDocument: DocumentReference
        get() = doc(id)

    override val targetPropertyClass: Class<DBPostProperties>
        get() = DBPostProperties::class.java

    override fun resolvesTo(obj: Any): Boolean? {
        // A PostEntityID matches when its id is equal, and a plain String matches when equal to
        // the id, so "abc" matches PostEntityResolvable("abc"). Any other type gives null, meaning
        // undecided.
        return when (obj) {
            is PostEntityID -> obj.id == id
            is String -> obj == id
            else -> null
        }
    }

    override fun propertiesToObject(prop: DBPostProperties) = DBPost(id, prop)

    /**
     * Resolves and returns the [PostReportIndex] of the referenced post or null if it does not exist.
     */
    suspend fun reportMetaStatus(): PostReportIndex? {
        // A one-off resolvable at the report path, keyed by Unit as parent and by the post id.
        val resolvable = DocumentPropertyResolvable(
            PostReportDocumentPath.documentReference(Unit, id),
            DBPostReportIndexProperties::class.java
        )
        // A missing report document gives null; otherwise the properties are paired with the post
        // id.
        return resolvable.resolve()?.let { PostReportIndex(id, it) }
    }

    //region Object and parcel

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    companion object CREATOR : Parcelable.Creator<PostEntityResolvable> {
        /**
         * The id is the only field written, so reading one non-null string rebuilds the object.
         */
        override fun createFromParcel(parcel: Parcel): PostEntityResolvable =
            PostEntityResolvable(parcel.readString()!!)

        override fun newArray(size: Int): Array<PostEntityResolvable?> = arrayOfNulls(size)
    }

    //endregion


}
