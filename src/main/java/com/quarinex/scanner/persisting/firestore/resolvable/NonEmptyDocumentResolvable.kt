package com.quarinex.scanner.persisting.firestore.resolvable

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.firestore.UnexpectedEmptyDocument

/**
 * A [FirebaseResolvable] which wraps another [FirebaseResolvable] and ensures that the resolved
 * document is not empty. If the resolved document is empty, an exception is thrown.
 *
 * @property inner The inner [FirebaseResolvable] which is wrapped.
 */
internal class NonEmptyDocumentResolvable<T : Any>(val inner: FirebaseResolvable<T>) : FirebaseResolvable<T> {
    override val dbDocument: DocumentReference
        get() = inner.dbDocument


    /**
     * A null from inner becomes UnexpectedEmptyDocument for this document, so this resolve never
     * returns null.
     */
    override suspend fun resolve(): T = inner.resolve() ?: throw UnexpectedEmptyDocument(dbDocument)

    override fun resolvesTo(obj: Any): Boolean? {
        return inner.resolvesTo(obj)
    }

    override suspend fun toUri(): Uri? = inner.toUri()

    //region Object and Parcel

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The parcel holds only inner. createFromParcel reads it back with this class's loader and
        // throws NullPointerException if the entry was null.
        dest.writeParcelable(inner, flags)
    }

    companion object CREATOR : Parcelable.Creator<NonEmptyDocumentResolvable<*>> {
        override fun createFromParcel(parcel: Parcel): NonEmptyDocumentResolvable<*> =
            NonEmptyDocumentResolvable(parcel.readParcelable<FirebaseResolvable<Any>>(NonEmptyDocumentResolvable::class.java.classLoader)!!)

        override fun newArray(size: Int): Array<NonEmptyDocumentResolvable<*>?> = arrayOfNulls(size)
    }

    //endregion

}

/** This resolvable, resolving to its object or failing with [UnexpectedEmptyDocument] when the document is missing. */
internal fun <T : Any> FirebaseResolvable<T>.mustHave(): NonEmptyDocumentResolvable<T> = NonEmptyDocumentResolvable(this)

@JvmName("mustHaveOf")
internal fun <T : Any> mustHave(resolvable: FirebaseResolvable<T>): NonEmptyDocumentResolvable<T> = resolvable.mustHave()
