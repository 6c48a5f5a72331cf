/*
 * Lets coroutines wait on Guava ListenableFutures, unwrapping ExecutionException so callers see
 * the underlying failure instead of the wrapper.
 */
package futures

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.Uninterruptibles
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.suspendCancellableCoroutine

fun ExecutionException.unwrapCause(): Throwable = this.extractCause()

/**
 * Suspends until this future completes; cancelling the coroutine cancels the future.
 */
suspend fun <T> ListenableFuture<T>.await(): T {
    try {
        // A future that has already finished is read directly, without suspending.
        // getUninterruptibly does not give up when the thread is interrupted.
        if (isDone) {
            return Uninterruptibles.getUninterruptibly(this)
        }
    } catch (e: ExecutionException) {
        throw e.extractCause()
    }

    return suspendCancellableCoroutine { continuation ->
        addListener(FutureListener(this, continuation), MoreExecutors.directExecutor())
        // cancel(false) cancels the future without interrupting a task that is already running.
        continuation.invokeOnCancellation {
            cancel(false)
        }
    }
}

private fun ExecutionException.extractCause(): Throwable = this.cause!!
