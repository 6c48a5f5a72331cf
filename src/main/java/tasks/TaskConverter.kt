package tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Convert this [Deferred] to a [Task].
 *
 * When the deferred is cancelled normally, like via [Job.cancel], the task will also be cancelled,
 * and no exception will be caught or propagated by the task.
 *
 * When the deferred fails, like when [Deferred.await] would throw, the task will be completed with
 * that exception if it's an [Exception] or will be wrapped in a [RuntimeExecutionException] if
 * not.
 */
fun <T> Deferred<T>.toTask(): Task<T> {
    val cts = CancellationTokenSource()
    // The task is bound to cts.token, so cancelling cts cancels the task instead of giving it a
    // result or exception.
    val tcs = TaskCompletionSource<T>(cts.token)

    invokeOnCompletion { throwable: Throwable? ->
        onDeferredComplete(cts, this, tcs, throwable)
    }

    return tcs.task
}

private fun <T> onDeferredComplete(
    cts: CancellationTokenSource,
    deferred: Deferred<T>,
    tcs: TaskCompletionSource<T>,
    throwable: Throwable?
) {
    // A cancelled deferred only cancels the task; no exception reaches it.
    if (throwable is CancellationException) {
        cts.cancel()
    } else {
        // The deferred has completed without cancellation, so neither getCompletionExceptionOrNull
        // nor getCompleted throws here.
        val exception = deferred.getCompletionExceptionOrNull()
        if (exception == null) {
            tcs.setResult(deferred.getCompleted())
        } else {
            // Task exceptions must be of type Exception, so an Error or other Throwable is wrapped
            // in RuntimeExecutionException.
            tcs.setException(if (exception is Exception) exception else RuntimeExecutionException(exception))
        }
    }
}

/**
 * Await the result of this task.
 *
 * If the task fails, then the exception will get thrown by this method.
 *
 * When this method is called on an already completed task, it will return immediately.
 *
 * @return the result of the task
 * @throws CancellationException if the task was cancelled normally
 * @throws CancellationException if this coroutine was cancelled
 */
suspend fun <T> Task<T>.awaitTask(): T {
    return awaitTaskInternal(null)
}

private suspend fun <T> Task<T>.awaitTaskInternal(cts: CancellationTokenSource?): T {
    // Fast path: a finished task returns or throws without suspending.
    if (isComplete) {
        // Handles both failure and success cases
        val exception: Exception? = exception
        // The exception is checked before cancellation, so a failed task rethrows its own
        // exception.
        if (exception != null) {
            throw exception
        } else if (isCanceled()) {
            throw CancellationException("Task $this was cancelled normally.")
        } else {
            return result
        }
    }

    return suspendCancellableCoroutine { continuation ->
        addOnCompleteListener(
            DirectExecutor,
            object : OnCompleteListener<T> {
                override fun onComplete(task: Task<T>) {
                    val e = task.exception
                    if (e == null) {
                        if (task.isCanceled) {
                            // A cancelled task cancels the waiting coroutine, which then throws
                            // CancellationException.
                            continuation.cancel()
                        } else {
                            continuation.resume(task.result)
                        }
                    } else {
                        continuation.resumeWithException(e)
                    }
                }
            }
        )

        // awaitTask passes null, so cancelling the coroutine leaves the task running.
        if (cts != null) {
            continuation.invokeOnCancellation {
                cts.cancel()
            }
        }
    }
}
