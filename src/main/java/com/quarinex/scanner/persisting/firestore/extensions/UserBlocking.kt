/*
 * Reads, from the `BlockedUsersPath` Firestore collection, which users a given user has blocked.
 * `blockedUsers` wraps a paginator so that every page read, including later pages, applies the
 * same error mapping. `hasBlocked` checks one user pair with a single document read. Both paths
 * turn an offline error into `IsOfflineError`, treat a permission error as "nothing blocked", and
 * rethrow any other `FirebaseFirestoreException`.
 */
package com.quarinex.scanner.persisting.firestore.extensions

import com.google.firebase.firestore.FirebaseFirestoreException
import com.quarinex.scanner.persisting.database.IsOfflineError
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.firestore.BlockedUsersPath
import com.quarinex.scanner.persisting.firestore.dbobjects.UserBlockingProperties
import com.quarinex.scanner.persisting.firestore.resolvable.UserResolvable
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.tag
import kotlinx.coroutines.tasks.await
import app.database.paging.EmptyPaginator

/**
 * Offline raises IsOfflineError, a permission error yields an empty page, and any other
 * Firestore error is rethrown. The query runs only when a page of [pages] is read, so each page
 * (and each following one) is read under this catch.
 */
fun UserResolvable.blockedUsers(
    pages: Paginator<UserResolvable> = BlockedUsersPath.collectionReference(id)
        .orderBy(UserBlockingProperties.Key.BLOCKING_DATE)
        .paginatorOfUIDDocuments()
): Paginator<UserResolvable> = object : Paginator<UserResolvable> {
    // A null `count` is passed through unchanged to the wrapped paginator.
    override suspend fun resolveNext(count: Long?): Pair<List<UserResolvable>, Paginator<UserResolvable>?> {
        return try {
            // The next paginator is wrapped again through `blockedUsers`. Without this, only the
            // first page would get the error mapping.
            pages.resolveNext(count).let { (page, next) -> page to next?.let { blockedUsers(it) } }
        } catch (e: FirebaseFirestoreException) {
            Logger.warning(this@blockedUsers.tag(), "Cannot fetch blocked user for user $id: $e")
            when {
                e.isOfflineError() -> {
                    throw IsOfflineError("Cannot fetch blocked user by user $id - client is offline: $e")
                }
                e.isPermissionError() -> {
                    // A denied read is answered with the empty paginator's result for the same
                    // `count`, not with an error.
                    EmptyPaginator<UserResolvable>().resolveNext(count)
                }
                else -> {
                    throw e
                }
            }
        }
    }
}

/**
 * The existence of the document at (id, other.id) alone means "blocked"; its fields are not read.
 * Because this is a suspend function, `await` suspends until the read completes.
 */
suspend fun UserResolvable.hasBlocked(other: UserResolvable): Boolean {
    return try {
        val task = BlockedUsersPath.documentReference(id, other.id).get().await()
        task.exists()
    } catch (e: FirebaseFirestoreException) {
        Logger.warning(tag(), "Cannot fetch whether user $id has blocked ${other.id}: $e")
        when {
            e.isOfflineError() -> {
                throw IsOfflineError("Cannot fetch if user $id has blocked ${other.id} - client is offline: $e")
            }
            // A permission error is reported as "not blocked", matching the empty page that
            // `blockedUsers` returns in the same case.
            e.isPermissionError() -> {
                false
            }
            else -> {
                throw e
            }
        }
    }
}
