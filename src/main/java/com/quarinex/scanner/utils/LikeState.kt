package com.quarinex.scanner.utils

import com.google.firebase.firestore.FirebaseFirestoreException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Whether the current user likes a post ([Liked] with the answer), or why that is not known
 * ([Failure]).
 */
sealed class LikeState<out T> {
    data class Liked<out T>(val value: T) : LikeState<T>()
    data class Failure(val error: Throwable) : LikeState<Nothing>()

    fun valueOrNull(): T? = (this as? Liked)?.value
    fun exceptionOrNull(): Throwable? = (this as? Failure)?.error

    /** Only an unreachable database and a timeout are transient: asking again may succeed. */
    fun isTransientError(): Boolean = when (val e = exceptionOrNull()) {
        is FirebaseFirestoreException -> e.code == FirebaseFirestoreException.Code.UNAVAILABLE
        is TimeoutCancellationException -> true
        else -> false
    }
}
