/*
 * Downloads a stored image as a bitmap and can also look up its download URL. Resolving builds a
 * lazily started IO job that reads and decodes the object, gives that job to the task manager's
 * download queue, and waits for the outcome in a separate coroutine. The job and the waiter meet
 * on a rendezvous channel, which the job closes in its finally block. A bitmap becomes Success, a
 * null result becomes NotFound, and cancellation becomes Cancelled.
 */
package com.quarinex.scanner.persisting.firestore.database

import android.graphics.Bitmap
import android.net.Uri
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.StorageReference
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.sendSafely
import com.quarinex.scanner.utils.tagFor
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

internal class StorageImageResolvable(
    val ref: StorageReference,
    val manager: DownAndUploadTaskManager
) : Resolvable<ResolveResult<Bitmap?>> {

    override suspend fun resolve(): ResolveResult<Bitmap?> {
        return coroutineScope {
            Logger.info(this@StorageImageResolvable.tagFor(), "Enqueue image storage download task")

            try {
                val resolvingScope = Dispatchers.IO
                // With RENDEZVOUS capacity the job's send suspends until the waiting coroutine
                // takes the result, so nothing is buffered.
                val downloadResultChannel = Channel<Result<Bitmap?>>(Channel.RENDEZVOUS)
                // LAZY start means the download does not run at launch; it runs only once
                // something starts the job after it is enqueued.
                val downloadJob = launch(resolvingScope, start = CoroutineStart.LAZY) {
                    try {
                        Logger.debug(this@StorageImageResolvable.tagFor(), "Start lazy image downloading")
                        val stream = ref.getInputStreamIfExists()
                        val bitmap = stream?.let { readToBitmap(it) }
                        // A missing resource gives a null stream, and undecodable data gives a
                        // null bitmap; both end as NotFound.
                        if (stream != null && bitmap == null) {
                            // The resource could be found but was not decoded into a bitmap. Still resolved as NotFound.
                            // This is treated as "not found" technically, but it's not exactly the right definition.
                            Logger.verbose(this@StorageImageResolvable.tagFor(), "Downloaded data for ${ref.path} could not be decoded into a bitmap - treating it as not found")
                        }
                        downloadResultChannel.sendSafely(Result.success(bitmap))
                    } catch (e: Exception) {
                        // A failure is sent as a failed Result instead of escaping the job.
                        downloadResultChannel.sendSafely(Result.failure(e))
                    } finally {
                        downloadResultChannel.close()
                    }
                }
                downloadJob.invokeOnCompletion(
                    handler = DownloadCompletionHandler(downloadJob, downloadResultChannel)
                )

                // The waiter is launched before the job is enqueued.
                val waitForDownloadResultDeferred = async(resolvingScope) {
                    receiveAndCancelJob(downloadResultChannel, downloadJob)
                }

                // enqueues the download task
                manager.downloadTasks.enqueue(downloadJob)
                // the deferred is awaited and its result returned
                waitForDownloadResultDeferred.await()?.let {
                    // A non-null bitmap becomes Success; a null result, such as a missing object
                    // or undecodable data, becomes NotFound for this reference.
                    ResolveResult.Success(it)
                } ?: ResolveResult.NotFound(ref)
            } catch (e: CancellationException) {
                ResolveResult.Cancelled()
            }
        }
    }

    override suspend fun toUri(): Uri? {
        return try {
            val downloadUrlTask = ref.downloadUrl
            downloadUrlTask.await()
        } catch (e: StorageException) {
            // Only a not-found error maps to null; any other storage error is rethrown to the
            // caller.
            if (e.isNotFound) {
                Logger.warning(tagFor(), "Resource at ${ref.path} not found - cannot request download url")
                null
            } else
                throw e
        }
    }

}
