package com.quarinex.scanner.persisting.firestore.resolvable

import android.net.Uri
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException
import com.quarinex.scanner.persisting.database.IsOfflineError
import com.quarinex.scanner.persisting.firestore.dbobjects.DBProperties
import com.quarinex.scanner.persisting.firestore.extensions.isOfflineError
import com.quarinex.scanner.persisting.firestore.extensions.isPermissionError
import com.quarinex.scanner.persisting.firestore.extensions.snapshotFlow
import com.quarinex.scanner.utils.logError
import com.quarinex.scanner.utils.logWarn
import com.quarinex.scanner.utils.tagOf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.tasks.await

/**
 * Represents a Firebase Firestore resolvable that resolves to a [DBProperties] object.
 *
 * This interface also features methods that allow listening to remote updates.
 */
interface FirebasePropertyResolvable<T : DBProperties> : FirebaseResolvable<T> {

    /** The Firestore document to resolve to the property object. */
    override val dbDocument: DocumentReference

    /** The subclass of [DBProperties] that this object resolves to. */
    val targetClass: Class<T>

    /**
     * Convenience method for listening to updates of the property object.
     * Every snapshot of [dbDocument] is converted to [targetClass] and emitted.
     *
     * Remember to cancel the [Flow] if the flow is not anymore needed.
     */
    fun remoteUpdateFlow(): Flow<T> {
        // Created once; every collection of the returned flow collects this same snapshot flow.
        val snapshotFlow = dbDocument.snapshotFlow()
        return object : Flow<T> {
            override suspend fun collect(collector: FlowCollector<T>) {
                // A snapshot of a missing or deleted document converts to null and is not emitted.
                snapshotFlow.collect { snapshot: DocumentSnapshot ->
                    snapshot.toObject(targetClass)?.let { collector.emit(it) }
                }
            }
        }
    }

    /**
     * Returns null if the document does not exist or if the permission to read it is missing.
     * Throws [IsOfflineError] if the client is offline.
     */
    override suspend fun resolve(): T? = try {
        val dbSnapshot = dbDocument.get().await()
        // A missing document yields null before conversion, so toObjectOrError only sees existing
        // documents.
        if (!dbSnapshot.exists()) null
        else dbSnapshot.toObjectOrError(targetClass)
    } catch (e: FirebaseFirestoreException) {
        // Permission is checked before offline state, so a permission error always resolves to
        // null.
        if (e.isPermissionError()) {
            logWarn(tagOf(this), "Insufficient permission when resolving ${dbDocument.path}: $e")
            null
        } else if (e.isOfflineError()) {
            // Logged, then thrown as IsOfflineError; any other Firestore error is rethrown
            // unchanged.
            throw IsOfflineError("Cannot resolve ${dbDocument.path} - client is offline: $e").also {
                logError(tagOf(this), it)
            }
        } else throw e
    }

    /**
     * There is no URI available for [FirebasePropertyResolvable].
     */
    override suspend fun toUri(): Uri? = null

}
