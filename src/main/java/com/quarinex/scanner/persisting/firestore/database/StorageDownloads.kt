package com.quarinex.scanner.persisting.firestore.database

import android.net.Uri
import android.os.Parcel
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.StorageReference
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.sendSafely
import com.quarinex.scanner.utils.tagFor
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/** The result of a download of the download queue. */
sealed class ResolveResult<out T> {
    data class Success<out T>(val value: T) : ResolveResult<T>()
    /** Nothing (or nothing readable) is stored at [ref]. */
    data class NotFound(val ref: StorageReference) : ResolveResult<Nothing>()
    /** The download was cancelled (e.g. with all downloads of the queue). */
    class Cancelled : ResolveResult<Nothing>()
}

typealias StorageDownload = ResolveResult<Any?>

/**
 * Closes the result channel of a download job that was cancelled (maybe before it started), so
 * its waiting receiver ends.
 */
internal class DownloadCompletionHandler<T>(private val job: Job, private val channel: Channel<T>) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (job.isCancelled) channel.close(cause)
    }
}

/**
 * Downloads the data at [ref] through the download queue of [manager].
 */
internal class StorageDataResolvable(
    val ref: StorageReference,
    val manager: DownAndUploadTaskManager
) : Resolvable<ResolveResult<ByteArray?>> {

    override suspend fun resolve(): ResolveResult<ByteArray?> = coroutineScope {
        try {
            val downloadResultChannel = Channel<Result<ByteArray?>>(Channel.RENDEZVOUS)
            val downloadJob = launch(Dispatchers.IO, start = CoroutineStart.LAZY) {
                try {
                    downloadResultChannel.sendSafely(Result.success(ref.getBytesIfExists()))
                } catch (e: Exception) {
                    downloadResultChannel.sendSafely(Result.failure(e))
                } finally {
                    downloadResultChannel.close()
                }
            }
            downloadJob.invokeOnCompletion(handler = DownloadCompletionHandler(downloadJob, downloadResultChannel))
            val result = async(Dispatchers.IO) { receiveAndCancelJob(downloadResultChannel, downloadJob) }
            manager.downloadTasks.enqueue(downloadJob)
            result.await()?.let { ResolveResult.Success(it) } ?: ResolveResult.NotFound(ref)
        } catch (e: CancellationException) {
            ResolveResult.Cancelled()
        }
    }

    override suspend fun toUri(): Uri? = try {
        ref.downloadUrl.await()
    } catch (e: StorageException) {
        if (e.isNotFound) null else throw e
    }
}

/**
 * Writes a [DownAndUploadTaskManager] to a parcel (through its binder) and reads it back; across
 * processes the app's own task manager is read.
 */
object TopLevelPostData {
    fun write(taskManager: DownAndUploadTaskManager, dest: Parcel, flags: Int) {
        dest.writeStrongBinder(taskManager.binder)
    }

    fun create(parcel: Parcel): DownAndUploadTaskManager =
        (parcel.readStrongBinder() as? DownAndUploadTaskManager.TaskManagerBinder)?.taskManager
            ?: MainApp.instance.database.getTaskManager()
}
