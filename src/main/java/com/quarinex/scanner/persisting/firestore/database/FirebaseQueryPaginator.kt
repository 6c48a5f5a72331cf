/*
 * Fetches one page of a Firestore query and returns its converted items together with a paginator
 * that starts after that page's last document. Implementers supply the base query, the cursor
 * document and a converter; resolveNext adds an optional limit and a startAfter cursor, awaits the
 * result, and turns permission and offline failures into the app's own errors. A null next
 * paginator means that no further page exists.
 */
package com.quarinex.scanner.persisting.firestore.database

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Query
import com.quarinex.scanner.persisting.database.IsOfflineError
import com.quarinex.scanner.persisting.database.LoginOnlyFeature
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.firestore.extensions.isOfflineError
import com.quarinex.scanner.persisting.firestore.extensions.isPermissionError
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.tagOf

import kotlinx.coroutines.tasks.await

/**
 * A basic [Paginator] which is using firebase as its storage service for online requests.
 */
interface FirebaseQueryPaginator<T> : Paginator<T> {
    val basicQuery: Query
    /**
     * Cursor for this page; null starts from the beginning of basicQuery.
     */
    val after: DocumentSnapshot?
    fun newPaginator(lastDoc: DocumentSnapshot): FirebaseQueryPaginator<T>
    fun convertDoc(doc: DocumentSnapshot): T?

    override suspend fun resolveNext(size: Long?): Pair<List<T>, Paginator<T>?> {
        val res = try {
            var query: Query = basicQuery
            // A null size leaves the query unlimited, so everything that remains comes back as one
            // page.
            if (size != null)
                query = query.limit(size)
            query = after?.let { query.startAfter(it) } ?: query
            query.get().await()
        } catch (ex: FirebaseFirestoreException) {
            when {
                ex.isPermissionError() -> {
                    Logger.error(tagOf(this), "Cannot query all posts due a permission error: $ex")
                    throw LoginOnlyFeature()
                }
                ex.isOfflineError() -> {
                    Logger.error(tagOf(this), "Cannot query all posts due a offline error: $ex")
                    throw IsOfflineError("Cannot resolve next post page - client is offline: $ex")
                }
                else -> {
                    Logger.error(tagOf(this), "Unexpected error while query posts: $ex")
                    throw ex
                }
            }
        }
        // Reached end:
        if (res.documents.isEmpty()) {
            // When the snapshot comes from the cache, an empty page is reported as offline instead of as the end.
            if (res.metadata.isFromCache)
                throw IsOfflineError("Exhausted local cached pages - cannot fetch online one")
            return Pair(emptyList(), null)
        }
        // The next cursor is taken from the last raw document, so a page whose documents all
        // convert to null still moves forward.
        return Pair(
            res.documents.mapNotNull { doc ->
                convertDoc(doc)
            },
            res.documents.last().let { newPaginator(it) }
        )
    }
}
