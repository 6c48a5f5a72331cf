package com.quarinex.scanner.gui.socialfeed.post

import com.google.firebase.firestore.FirebaseFirestoreException
import com.quarinex.scanner.utils.CoroutineScopeHolder
import com.quarinex.scanner.utils.ValueOrError
import kotlinx.coroutines.TimeoutCancellationException

// The post states keep each loaded part as a CoroutineScopeHolder or ValueOrError, or null while
// it is not loaded yet: a holder itself is never loading or processing.

internal val ValueOrError<*>.isLoading: Boolean get() = false

internal val CoroutineScopeHolder<*>.isLoading: Boolean get() = false

internal fun CoroutineScopeHolder<*>.isProcessing(): Boolean = false

internal val <T> CoroutineScopeHolder<T>.value: T? get() = valueOrNull()

internal val CoroutineScopeHolder<*>.error: Throwable? get() = exceptionOrNull()

internal fun CoroutineScopeHolder<*>.error(): Throwable? = exceptionOrNull()

internal val CoroutineScopeHolder<*>.errorOrNull: Throwable? get() = exceptionOrNull()

/** Whether loading failed for a reason that may be gone when asked again. */
internal val CoroutineScopeHolder<*>.isTransientError: Boolean get() = isTransient(exceptionOrNull())

@JvmName("isTransientErrorNow")
internal fun CoroutineScopeHolder<*>.isTransientError(): Boolean = isTransient(exceptionOrNull())

/** Only Firestore UNAVAILABLE and coroutine timeouts count as transient. */
internal fun isTransient(exception: Throwable?): Boolean = when (exception) {
    is FirebaseFirestoreException -> exception.code == FirebaseFirestoreException.Code.UNAVAILABLE
    is TimeoutCancellationException -> true
    else -> false
}
