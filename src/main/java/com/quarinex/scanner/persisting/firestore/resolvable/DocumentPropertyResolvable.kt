/*
 * Wraps a Firestore document reference and a DBProperties class so the document can be read as
 * that class and passed between Android components as a Parcelable. The parcel holds only the
 * document path and the class name. Two helpers turn a snapshot into an object and throw
 * UnexpectedEmptyDocument when toObject gives null.
 */
package com.quarinex.scanner.persisting.firestore.resolvable

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.quarinex.scanner.persisting.firestore.UnexpectedEmptyDocument
import com.quarinex.scanner.persisting.firestore.dbobjects.DBProperties

/**
 * Resolves the document [dbDocument] to its properties of the class [targetClass].
 */
class DocumentPropertyResolvable<T : DBProperties>(
    override val dbDocument: DocumentReference,
    override val targetClass: Class<T>
) : FirebasePropertyResolvable<T> {

    override fun describeContents(): Int = 0

    /**
     * The path is written before the class name, and createFromParcel reads them back in that same
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(dbDocument.path)
        dest.writeString(targetClass.name)
    }

    companion object CREATOR : Parcelable.Creator<DocumentPropertyResolvable<*>> {
        /**
         * The reference is rebuilt on FirebaseFirestore.getInstance(). Class.forName loads
         * whatever name was stored, and the cast to the DBProperties class is not checked.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): DocumentPropertyResolvable<*> =
            DocumentPropertyResolvable(
                FirebaseFirestore.getInstance().document(parcel.readString()!!),
                Class.forName(parcel.readString()!!) as Class<DBProperties>
            )

        override fun newArray(size: Int): Array<DocumentPropertyResolvable<*>?> = arrayOfNulls(size)
    }
}

/**
 * The document as an object of the class; fails when the document is missing.
 */
fun <T> DocumentSnapshot.toObjectOrError(valueType: Class<T>): T =
    toObject(valueType) ?: throw UnexpectedEmptyDocument(reference)

/**
 * Both functions would otherwise have the same JVM signature (snapshot, class). This one is
 * exposed to Java as toObjectOrErrorOf.
 */
@JvmName("toObjectOrErrorOf")
fun <T> toObjectOrError(snapshot: DocumentSnapshot, valueType: Class<T>): T = snapshot.toObjectOrError(valueType)
