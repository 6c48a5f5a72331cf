package com.quarinex.scanner.persisting.firestore.database

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.persisting.firestore.CannotReduceImageSizeForUploading
import com.quarinex.scanner.persisting.firestore.UploadDataTooBig
import com.quarinex.scanner.utils.logDebug
import com.quarinex.scanner.utils.logInfo
import com.quarinex.scanner.utils.logTag
import com.quarinex.scanner.utils.sendSafely
import config.AppConstants
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

fun DownAndUploadTaskManager.downloadAsData(ref: StorageReference): Resolvable<StorageDownload> {
    return StorageDataResolvable(ref, this)
}

fun DownAndUploadTaskManager.downloadAsImage(ref: StorageReference): Resolvable<StorageDownload> {
    return StorageImageResolvable(ref, this)
}

/**
 * Uploads raw data to the given [StorageReference].
 *
 * @param overwrite If false, the function checks whether data already exists at [ref] and skips the upload if it does.
 *
 * @return The job of the upload task, or null if the upload was skipped because the data already exists.
 * @throws UploadDataTooBig if the data is too big to be uploaded.
 */
suspend fun DownAndUploadTaskManager.uploadData(
    ref: StorageReference,
    data: ByteArray,
    overwrite: Boolean = true
): Job? {
    logInfo(logTag, "Enqueue new upload data task")
    // The existence check costs a metadata request and runs now, when the task is queued, not when
    // the upload runs.
    if (!overwrite && ref.exists()) {
        return null
    } else if (data.size >= AppConstants.MAX_DATA_UP_AND_DOWNLOAD_SIZE_FOR_FIRESTORE) {
        // Fail if the data exceeds the maximum up- and download size
        throw UploadDataTooBig(data.size.toLong(), AppConstants.MAX_DATA_UP_AND_DOWNLOAD_SIZE_FOR_FIRESTORE)
    }

    return enqueueUploadTask {
        logDebug(this@uploadData.logTag, "Begin lazy data uploading")
        val task = ref.putBytes(data)
        task.await()
    }
}

/**
 * Uploads the bitmap as a jpeg image to the given [StorageReference].
 *
 * This works basically the same as [uploadData], but reduces the data further by scaling down the image
 * and/or reducing the jpeg quality until the jpeg is small enough to be uploaded.
 *
 * @return The job of the upload task.
 * @throws CannotReduceImageSizeForUploading if the image cannot be reduced in size enough to be uploaded.
 */
suspend fun DownAndUploadTaskManager.uploadImageAllowSizeReducing(
    ref: StorageReference,
    image: Bitmap
): Job {
    logDebug(logTag, "Scaling image for uploading")
    val maxApplicationScreenEdgeSize = 1080

    val bitmap = scaleDownWithMaxEdgeSize(image, maxApplicationScreenEdgeSize)
    val data = bitmap.uploadableDataByReducingQuality()
    // The bytes are already encoded, so the scaled copy can be freed. The input bitmap stays
    // usable for the caller.
    if (bitmap != image) bitmap.recycle()
    logInfo(logTag, "Enqueue new image upload task")
    return enqueueUploadTask {
        logDebug(logTag, "Start lazy image uploading")
        val task = ref.putBytes(data)
        task.await()
    }
}

fun Bitmap.uploadableDataByReducingQuality(): ByteArray {
    return jpegQualityAndResizeUntil(this, AppConstants.MAX_DATA_UP_AND_DOWNLOAD_SIZE_FOR_FIRESTORE)
        ?: throw CannotReduceImageSizeForUploading(AppConstants.MAX_DATA_UP_AND_DOWNLOAD_SIZE_FOR_FIRESTORE)
}

// Compresses the image as jpeg with the given quality.
private fun jpegData(image: Bitmap, quality: Int): ByteArray {
    val stream = ByteArrayOutputStream()
    image.compress(Bitmap.CompressFormat.JPEG, quality, stream)
    val byteArray = stream.toByteArray()
    return byteArray
}

/**
 * Tries jpeg qualities from 100 down to 40 and shrinks the image by 20 % per round
 * until the jpeg data is smaller than [maxSizeBytes].
 * Returns null once the smaller edge falls below 15 pixels.
 */
private fun jpegQualityAndResizeUntil(image: Bitmap, maxSizeBytes: Long): ByteArray? {
    var size = Pair(image.width, image.height)
    var bitmap = image

    // A limit of 15 ends the loop after a bounded number of rounds, even for data that never fits.
    while (min(size.first, size.second) >= 15) {
        for (quality in 100 downTo 40 step 10) {
            val jpegData = jpegData(bitmap, quality)
            // Strictly less than the limit, matching the ">=" rejection in uploadData.
            if (jpegData.size < maxSizeBytes) {
                if (bitmap != image) bitmap.recycle()
                return jpegData
            }
        }
        size = Pair((size.first * 0.8).roundToInt(), (size.second * 0.8).roundToInt())
        // Frees the previous scaled copy before the next one is made. The caller's bitmap is never
        // recycled here.
        if (bitmap != image) bitmap.recycle()
        // Always scales from the original, so each round is one resize of the source. For example,
        // 1080x720 becomes 864x576, then 691x461, with seven qualities (100 to 40) tried at each
        // size.
        bitmap = Bitmap.createScaledBitmap(image, size.first, size.second, false)
    }
    return null
}

/**
 * Returns the input stream of the data at the given [StorageReference], which must be closed by the caller later by
 * calling [InputStream.close].
 *
 * If no data was found with the reference, null is returned.
 *
 * The data is directly downloaded without any estimated size check, so the caller has to make sure
 * that the data is not too big to be downloaded.
 */
suspend fun StorageReference.getInputStreamIfExists(): InputStream? {
    return try {
        getStream().await().stream
    } catch (e: StorageException) {
        // Only a missing object maps to null. Every other storage error, such as permission or
        // network, is rethrown.
        if (e.isNotFound) null
        else throw e
    }
}

/**
 * Downloads the data at the given [StorageReference].
 *
 * If no data was found with the reference, null is returned.
 */
suspend fun StorageReference.getBytesIfExists(): ByteArray? {
    return try {
        // If the object is larger than this limit, the download fails instead of loading it.
        getBytes(AppConstants.MAX_DATA_UP_AND_DOWNLOAD_SIZE_FOR_FIRESTORE).await()
    } catch (e: StorageException) {
        if (e.isNotFound) null
        else throw e
    }
}

/**
 * Gets the metadata of the data at the given [StorageReference].
 *
 * If no data was found with the reference, null is returned.
 */
suspend fun StorageReference.metadataIfExists(): StorageMetadata? {
    return try {
        metadata.await()
    } catch (e: StorageException) {
        if (e.isNotFound) null
        else throw e
    }
}

/**
 * Checks if the data at the given [StorageReference] exists.
 *
 * @return True if the data exists, false otherwise.
 */
suspend fun StorageReference.exists(): Boolean {
    return metadataIfExists() != null
}

/**
 * This is the single test behind the null results of the *IfExists helpers and exists().
 */
val StorageException.isNotFound: Boolean
    get() = errorCode == StorageException.ERROR_OBJECT_NOT_FOUND

private suspend inline fun DownAndUploadTaskManager.enqueueUploadTask(noinline f: suspend CoroutineScope.() -> Unit): Job {
    logDebug(logTag, "Enqueue new upload task")
    val (job, deferred) = GlobalScope.lazyAsync(Dispatchers.IO, f)
    uploadTasks.enqueue(job)
    // The job goes to the queue, but the deferred is returned, so joining the result waits for the
    // upload to finish and cancelling it cancels the upload.
    return deferred
}

/**
 * Decodes a bitmap from the input stream and closes the stream afterwards.
 */
internal fun readToBitmap(inputStream: InputStream): Bitmap? {
    // use closes the stream even if decoding throws. The result is null when the data is not a
    // decodable image.
    return inputStream.use { stream ->
        BitmapFactory.decodeStream(BufferedInputStream(stream))
    }
}

private fun scaleDownWithMaxEdgeSize(
    bitmap: Bitmap,
    maxSize: Int
): Bitmap {
    val maxDimension = max(bitmap.width, bitmap.height)
    // A bitmap whose longer edge is exactly maxSize still goes through scaling, with a ratio of
    // 1.0.
    if (maxDimension < maxSize) {
        return bitmap // No need to scale down
    }
    // For example, 4000x3000 gives a ratio of 0.27, which yields 1080x810. toInt truncates, so
    // edges never exceed maxSize.
    val ratio: Double = maxSize.toDouble() / maxDimension
    val width = (bitmap.width * ratio).toInt()
    val height = (bitmap.height * ratio).toInt()
    return Bitmap.createScaledBitmap(bitmap, width, height, false)
}

// common helper functions

suspend fun TaskManager<Unit>.enqueue(job: Job) {
    enqueue(job, Unit)
}

suspend fun TaskManager<Unit>.numberOfOpenJobs(): Int {
    return numberOfOpenJobs(Unit)
}

suspend fun TaskManager<Unit>.numberOfProcessingJobs(): Int {
    return numberOfProcessingJobs(Unit)
}

/**
 * Creates a lazily started job running [f] and a deferred delivering its result.
 * The job has to be started by the caller (e.g. by a [TaskManager]).
 */
inline fun <T> CoroutineScope.lazyAsync(
    context: CoroutineContext = EmptyCoroutineContext,
    crossinline f: suspend CoroutineScope.() -> T
): Pair<Job, Deferred<T>> {
    val closeChannel = Channel<Result<T>>()
    logTag // tag of the launching scope, currently unused
    val job = launch(context, CoroutineStart.LAZY) {
        try {
            val result = f()
            closeChannel.sendSafely(Result.success(result))
        } catch (exc: Exception) {
            closeChannel.sendSafely(Result.failure(exc))
        } finally {
            closeChannel.close()
        }
    }
    job.invokeOnCompletion { cause ->
        // A job cancelled before it ran never closes the channel itself
        if (job.isCancelled) closeChannel.close(cause)
    }
    // This coroutine starts at once but suspends in receive until the task manager starts the lazy
    // job. The channel has no buffer, so the job's send also waits until this side receives.
    val deferred = async(context) {
        try {
            closeChannel.receive().getOrThrow()
        } finally {
            // Releases the task if the result is no longer awaited
            job.cancel()
        }
    }
    return Pair(job, deferred)
}

suspend inline fun <Token, T> TaskManager<Token>.enqueueAsync(
    context: CoroutineContext = EmptyCoroutineContext,
    token: Token,
    crossinline f: suspend CoroutineScope.() -> T
): Deferred<T> {
    val (job, deferred) = CoroutineScope(currentCoroutineContext()).lazyAsync(context, f)
    enqueue(job, token)
    return deferred
}

suspend inline fun <T> TaskManager<Unit>.enqueueAsync(
    context: CoroutineContext = EmptyCoroutineContext,
    crossinline f: suspend CoroutineScope.() -> T
): Deferred<T> = enqueueAsync(context, Unit, f)

suspend fun <Token, T> TaskManager<Token>.enqueueInGlobalScopeAsync(
    context: CoroutineContext = EmptyCoroutineContext,
    token: Token,
    f: suspend CoroutineScope.() -> T
): Deferred<T> {
    val (job, deferred) = GlobalScope.lazyAsync(context, f)
    enqueue(job, token)
    return deferred
}
