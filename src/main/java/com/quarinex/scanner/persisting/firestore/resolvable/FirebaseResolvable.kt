package com.quarinex.scanner.persisting.firestore.resolvable

import android.net.Uri
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException
import com.quarinex.scanner.persisting.database.IsOfflineError
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.firestore.extensions.isOfflineError
import com.quarinex.scanner.persisting.firestore.extensions.isPermissionError
import com.quarinex.scanner.utils.logInfo
import com.quarinex.scanner.utils.tagOf
import kotlinx.coroutines.tasks.await

/**
 * Represents a Firebase Firestore resolvable. This interface is used to resolve a Firestore
 * [DocumentReference] (see [dbDocument]) to an object (i.e. [T]).
 */
interface FirebaseResolvable<T> : ParcelableResolvable<T> {

    /** The Firestore document to resolve to the object. */
    val dbDocument: DocumentReference

    /**
     * Redeclared without a body, so every implementation must supply its own resolution.
     */
    override suspend fun resolve(): T?

    /**
     * Queries, if the object exists for the document [dbDocument] on the Firebase Firestore.
     * A missing permission counts as not existing; an offline client throws [IsOfflineError].
     */
    suspend fun exists(): Boolean = try {
        val dbSnapshot: DocumentSnapshot = dbDocument.get().await()
        // Only existence is read; the document is never converted.
        dbSnapshot.exists()
    } catch (e: FirebaseFirestoreException) {
        // Every Firestore failure is logged here, including the ones rethrown below.
        logInfo(tagOf(this), "Cannot fetch exists information due to an error: $e")
        // Offline is checked before permission here, the reverse of the order in
        // FirebasePropertyResolvable.resolve.
        if (e.isOfflineError()) {
            throw IsOfflineError("Cannot check for existence ${dbDocument.path} - client is offline: $e")
        } else if (e.isPermissionError()) false
        else throw e
    }

    /**
     * Abstract here; FirebasePropertyResolvable returns null.
     */
    override suspend fun toUri(): Uri?
}
