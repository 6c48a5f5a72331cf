/*
 * Wraps one Firebase Storage reference as a parcelable resolvable image. resolve downloads it as a
 * Bitmap through the shared task manager, toUri fetches its download URL, and uploadImage sends a
 * Bitmap to the same location. A missing resource surfaces as DownloadResourceNotFound from both
 * resolve and toUri. Parceling stores the reference and the task manager, and CREATOR rebuilds the
 * object from them.
 */
package com.quarinex.scanner.persisting.firestore.resolvable

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.StorageReference
import com.quarinex.scanner.persisting.database.DownloadResourceNotFound
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.firestore.database.DownAndUploadTaskManager
import com.quarinex.scanner.persisting.firestore.database.ResolveResult
import com.quarinex.scanner.persisting.firestore.database.TopLevelPostData
import com.quarinex.scanner.persisting.firestore.database.downloadAsImage
import com.quarinex.scanner.persisting.firestore.database.exists
import com.quarinex.scanner.persisting.firestore.database.isNotFound
import com.quarinex.scanner.persisting.firestore.database.uploadImageAllowSizeReducing
import com.quarinex.scanner.utils.LogTags
import com.quarinex.scanner.utils.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.tasks.await
import java.util.concurrent.CancellationException

class StorageImageResolvable(
    val storageref: StorageReference,
    val taskManager: DownAndUploadTaskManager
) : ParcelableResolvable<Bitmap> {

    suspend fun exists(): Boolean = storageref.exists()

    override suspend fun resolve(): Bitmap = coroutineScope {
        Logger.log(LogTags.tagOf(this@StorageImageResolvable), "Start downloading ${storageref.path}")
        // The double-bang throws a NullPointerException if the download yields null; otherwise
        // each result kind becomes either a Bitmap or an exception.
        when (val resolveResult = taskManager.downloadAsImage(storageref).resolve()!!) {
            is ResolveResult.Success -> resolveResult.value as Bitmap
            is ResolveResult.NotFound -> throw DownloadResourceNotFound("Firebase Storage resource ${resolveResult.ref.path} expected to exists.")
            is ResolveResult.Cancelled -> {
                // Cancelling this coroutineScope before throwing ends a cancelled download as
                // coroutine cancellation rather than as a returned value.
                cancel()
                throw CancellationException()
            }
        }
    }

    override suspend fun toUri(): Uri {
        try {
            return storageref.downloadUrl.await()
        } catch (e: StorageException) {
            // Only a not-found storage error is translated; any other StorageException is rethrown
            // unchanged.
            if (e.isNotFound) {
                throw DownloadResourceNotFound("Firebase resource at ${storageref.path} not found and therefore cannot request resource url: $e")
            } else {
                throw e
            }
        }
    }

    /**
     * The caller receives the task manager's Job and decides whether to wait on it.
     */
    suspend fun uploadImage(bitmap: Bitmap): Job =
        taskManager.uploadImageAllowSizeReducing(storageref, bitmap)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel, which reads the reference first and the task
     * manager second.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        StorageReferenceParceler.write(storageref, dest, flags)
        TopLevelPostData.write(taskManager, dest, flags)
    }

    companion object CREATOR : Parcelable.Creator<StorageImageResolvable> {
        override fun createFromParcel(parcel: Parcel): StorageImageResolvable {
            return StorageImageResolvable(
                StorageReferenceParceler.create(parcel),
                TopLevelPostData.create(parcel)
            )
        }

        override fun newArray(size: Int): Array<StorageImageResolvable?> {
            return arrayOfNulls(size)
        }
    }
}
