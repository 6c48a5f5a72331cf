/*
 * Wraps a StorageImageResolvable that points at one history entry's image. Kotlin delegation
 * supplies the ParcelableResolvable members, and resolving, URI lookup, task, upload and matching
 * calls are forwarded to the wrapped object. Parceling writes and reads only the wrapped object's
 * data, so this class adds nothing of its own to the parcel.
 */
package com.quarinex.scanner.persisting.firestore.resolvable

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.persisting.firestore.DocumentKey
import com.quarinex.scanner.persisting.firestore.FirestoreImageTypes
import com.quarinex.scanner.persisting.firestore.database.DownAndUploadTaskManager
import com.quarinex.scanner.utils.Either

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class HistoryStorageImageResolvable(val inner: StorageImageResolvable) : Resolvable<Bitmap>,
    ParcelableResolvable<Bitmap> by inner {
    /**
     * The storage key is a triple of the user key's second component, the entry id and the image
     * variant.
     */
    constructor(
        user: DocumentKey,
        id: String,
        variant: FirestoreImageTypes.FirestoreImageKinds,
        taskManager: DownAndUploadTaskManager
    ) : this(
        StorageImageResolvable(FirestoreImageTypes.storageRef(Triple(user.second, id, variant)), taskManager)
    )

    //region Object and Parcel

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the inner object's fields are written, with no extra header, because
        // createFromParcel reads them straight back through StorageImageResolvable.CREATOR.
        inner.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HistoryStorageImageResolvable> {
        /**
         * Must read exactly what writeToParcel wrote; any field added there has to be read here in
         * the same order.
         */
        override fun createFromParcel(parcel: Parcel): HistoryStorageImageResolvable =
            HistoryStorageImageResolvable(StorageImageResolvable.CREATOR.createFromParcel(parcel))

        override fun newArray(size: Int): Array<HistoryStorageImageResolvable?> = arrayOfNulls(size)
    }

    //endregion

    suspend fun exists(): Boolean = inner.exists()

    override suspend fun resolve(): Bitmap? = inner.resolve()

    /**
     * Returns whatever Job the inner upload reports, including null.
     */
    suspend fun uploadImg(bitmap: Bitmap): Job? = inner.uploadImage(bitmap)

    override suspend fun toUri(): Uri? = inner.toUri()

    override suspend fun toUriOrResolve(): Either<Uri, Bitmap?> = inner.toUriOrResolve()

    override fun resolveAsTask(scope: CoroutineScope) = inner.resolveAsTask(scope)

    override fun toUriTask(scope: CoroutineScope) = inner.toUriTask(scope)

    /**
     * Matching rules come entirely from StorageImageResolvable.
     */
    override fun resolvesTo(obj: Any) = inner.resolvesTo(obj)


}
