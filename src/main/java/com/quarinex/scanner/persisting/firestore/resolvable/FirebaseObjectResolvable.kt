package com.quarinex.scanner.persisting.firestore.resolvable

import android.net.Uri

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.SetOptions
import com.quarinex.scanner.persisting.database.InvalidPermissionForUpdate
import com.quarinex.scanner.persisting.database.IsOfflineError
import com.quarinex.scanner.persisting.firestore.dbobjects.DBObjectProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.DBObjectWithPropertyType
import com.quarinex.scanner.persisting.firestore.dbobjects.DBProperties
import com.quarinex.scanner.persisting.firestore.extensions.isOfflineError
import com.quarinex.scanner.persisting.firestore.extensions.isPermissionError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.tasks.await

/**
 * A [FirebaseResolvable] that resolves to a [DBObjectWithPropertyType] from firestore.
 *
 * @param P The type of the properties of the object [T].
 * @param T The type of the object that is resolved.
 */
interface FirebaseObjectResolvable<P : DBObjectProperties, T : DBObjectWithPropertyType<P>> :
    FirebaseResolvable<T> {
    /**
     * The getter builds a new FirebasePropertyResolver on every access, so resolve() and
     * remoteUpdateFlow() never share one. The class is cast to Class<DBProperties> for the
     * constructor, and the result is cast back to P unchecked.
     */
    val propertyResolver : FirebasePropertyResolvable<P>
        get() = DocumentPropertyResolvable(
            dbDocument,
            @Suppress("UNCHECKED_CAST")
            targetPropertyClass as Class<DBProperties>
        ) as FirebasePropertyResolvable<P>

    /**
     * The class of the properties [P].
     */
    val targetPropertyClass: Class<P>

    override suspend fun resolve(): T? {
        // A null property result returns null without calling propertiesToObject.
        val properties = propertyResolver.resolve()
        if (properties != null) {
            return propertiesToObject(properties)
        }
        return null
    }

    /**
     * Converts the given [properties] to an object of type [T].
     */
    fun propertiesToObject(properties: P): T

    /**
     * Returns a [Flow] that emits the object [T] whenever a new version of it is available
     * (remotely on firestore).
     *
     */
    fun remoteUpdateFlow(): Flow<T> {
        // The property flow is taken once, when this method is called; every collect of the
        // returned flow reuses it.
        val propertyFlow = propertyResolver.remoteUpdateFlow()
        // Use a anonymous object to map the properties to the object and collect it
        return object : Flow<T> {
            override suspend fun collect(collector: FlowCollector<T>) {
                // Each emitted properties value is turned into T by propertiesToObject before the
                // downstream collector sees it.
                propertyFlow.collect(PropertiesToObjectCollector(collector, this@FirebaseObjectResolvable))
            }

        }
    }

    // Objects have no uri representation.
    override suspend fun toUri(): Uri? = null


    /**
     * @throws [IsOfflineError] if the firestore client is offline
     * @throws [InvalidPermissionForUpdate] if the user does not have the permission to update the object
     * @throws [Exception] if there is an error
     */
    suspend fun setData(data: Any, merge: Boolean) {
        val task: Task<*>
        try {
            // With merge, fields missing from data are kept; without it, the whole document is
            // replaced by data.
            task = if (merge) {
                dbDocument.set(data, SetOptions.merge())
            } else {
                dbDocument.set(data)
            }
            task.await()
        } catch (e: FirebaseFirestoreException) {
            // Only permission and offline failures become app exceptions. Other Firestore
            // exceptions are rethrown as they are, and non-Firestore exceptions pass through
            // untouched.
            if (e.isPermissionError()) {
                throw InvalidPermissionForUpdate("Cannot update ${dbDocument.path}: ${e}")
            } else if (e.isOfflineError()) {
                throw IsOfflineError(
                    "Cannot obtain ${dbDocument.path} - client is offline: $e"
                )
            }
            throw e
        }
    }

}
