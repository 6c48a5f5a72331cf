package com.quarinex.scanner.persisting.firestore.resolvable

import android.os.Parcel
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

/** Writes a [StorageReference] to a parcel (as its path) and reads it back. */
object StorageReferenceParceler {
    fun write(ref: StorageReference, dest: Parcel, flags: Int) {
        dest.writeString(ref.path)
    }

    fun create(parcel: Parcel): StorageReference =
        FirebaseStorage.getInstance().reference.child(parcel.readString()!!)
}
