package com.quarinex.scanner.persisting.firestore.extensions

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Query
import com.google.firebase.functions.FirebaseFunctionsException
import com.quarinex.scanner.utils.logException
import com.quarinex.scanner.utils.logTag
import com.quarinex.scanner.utils.logWarning
import com.quarinex.scanner.utils.offerSafely
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await

/**
 * Returns `true` if the error is caused by Firestore being unavailable.
 */
fun FirebaseFirestoreException.isOfflineError(): Boolean {
    return this.code == FirebaseFirestoreException.Code.UNAVAILABLE
}

/**
 * Returns `true` if the error is caused by missing permissions.
 */
fun FirebaseFirestoreException.isPermissionError(): Boolean {
    return this.code == FirebaseFirestoreException.Code.PERMISSION_DENIED
}


/** Returns a cold [Flow] of sync statuses for the snapshots of this [DocumentReference]. */
fun DocumentReference.isSyncedWithFlow(): Flow<Boolean> =
    snapshotFlow().map { !it.metadata.hasPendingWrites() }


/**
 * Returns `true` if the data of the document is synced with the remote server,
 * `false` if the data is not synced or an error occurred.
 */
suspend fun DocumentReference.isSyncedWithRemote(): Boolean {
    return try {
        get().await().metadata.hasPendingWrites()
            .not()
    } catch (e: FirebaseFirestoreException) {
        logWarning(logTag(this@isSyncedWithRemote), "Cannot get syncing status due to an error: $e")
        logException(logTag(this@isSyncedWithRemote), e)
        // Only FirebaseFirestoreException is caught, and it yields false, so callers cannot tell a
        // failed read from unsynced data. Any other exception propagates.
        false
    }
}

/** Returns a cold [Flow] of snapshots for this [DocumentReference], using Firestore’s real-time snapshot listener. */
fun DocumentReference.snapshotFlow(): Flow<DocumentSnapshot> = callbackFlow {
    val listener = addSnapshotListener { value, error ->
        when {
            // Ends the flow with the listener's error, so the collector sees it as an exception
            // and no further snapshots are emitted.
            error != null -> close(error)
            value != null -> offerSafely(value)
            else -> close()
        }
    }
    // The block suspends until the collector cancels or close() is called, and only then removes
    // the listener. callbackFlow throws if the block returns without awaitClose.
    awaitClose { listener.remove() }
}

/**
 * Returns `true` if the function call failed because the backend is unavailable.
 */
fun FirebaseFunctionsException.isOfflineError(): Boolean {
    return this.code == FirebaseFunctionsException.Code.UNAVAILABLE
}

/**
 * Returns `true` if the function call failed because of missing permissions.
 */
fun FirebaseFunctionsException.isPermissionError(): Boolean {
    return this.code == FirebaseFunctionsException.Code.PERMISSION_DENIED
}

/** Returns a cold [Flow] of query snapshots for this query, using Firestore’s real-time snapshot listener. */
fun Query.snapshotFlow(): Flow<QuerySnapshot> = callbackFlow {
    val listener = addSnapshotListener { value, error ->
        when {
            error != null -> close(error)
            value != null -> offerSafely(value)
            else -> close()
        }
    }
    // Same lifecycle as the document flow: the listener lives exactly as long as the collection.
    awaitClose { listener.remove() }
}

/**
 * Returns `true` if the data of this snapshot is synced with the remote server.
 */
fun QuerySnapshot.isSyncedWithRemote(): Boolean {
    return !metadata.hasPendingWrites()
}

/**
 * Returns `true` if the data of the query result is synced with the remote server.
 */
suspend fun Query.isSyncedWithRemote(): Boolean {
    // Unlike the document variant, nothing is caught, so a failed read propagates to the caller.
    return get().await().metadata.hasPendingWrites()
        .not()
}
