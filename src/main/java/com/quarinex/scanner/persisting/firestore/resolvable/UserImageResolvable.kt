package com.quarinex.scanner.persisting.firestore.resolvable

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.tasks.Task
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.persisting.firestore.UserImageStoragePath
import com.quarinex.scanner.persisting.firestore.database.DownAndUploadTaskManager
import com.quarinex.scanner.persisting.firestore.database.uploadData
import com.quarinex.scanner.persisting.firestore.database.uploadableDataByReducingQuality
import com.quarinex.scanner.utils.Either
import com.quarinex.scanner.utils.sha256Hex

import kotlinx.coroutines.CoroutineScope

/**
 * Wraps a storage image and keeps its hash. Every resolve and Uri call is handed unchanged to
 * inner.
 */
class UserImageResolvable(
    val inner: StorageImageResolvable,
    /**
     * The hash of this image
     */
    val userImageHash: String)
: Resolvable<Bitmap>, ParcelableResolvable<Bitmap>
{
    // The storage reference is derived only from the hash. Identical upload bytes therefore always
    // map to the same storage location.
    constructor(userImageHash: String, taskManager: DownAndUploadTaskManager)
            : this(StorageImageResolvable(UserImageStoragePath.storageRef(userImageHash), taskManager),
            userImageHash)

    companion object {

        suspend fun uploadImage(
            bitmap: Bitmap,
            manager: DownAndUploadTaskManager
        ): Pair<String, UserImageResolvable> {

            // Prepare the data upload
            val uploadData = bitmap.uploadableDataByReducingQuality()
            // The hash is computed from the reduced-quality bytes that are actually uploaded, not
            // from the original bitmap. The stored name therefore matches the stored content.
            val hash = uploadData.sha256Hex()
            val imageUploadResolvable = UserImageResolvable(hash, manager)
            val ref = imageUploadResolvable.inner.storageref
            // If uploadData returns null, nothing is awaited. Otherwise this waits for the upload
            // to finish before the hash is handed back.
            manager.uploadData(ref, uploadData, false)?.join()
            // Block until uploaded done

            return Pair(hash, imageUploadResolvable)
        }


        /**
         * The creator needed if this class implements [Parcelable].
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UserImageResolvable> = UserImageResolvableCreator()
    }


    class UserImageResolvableCreator : Parcelable.Creator<UserImageResolvable> {
        /**
         * The read order must mirror writeToParcel: the inner resolvable first, then the hash.
         */
        override fun createFromParcel(parcel: Parcel): UserImageResolvable
                = UserImageResolvable(
            StorageImageResolvable.CREATOR.createFromParcel(parcel),
            parcel.readString()!!)

        override fun newArray(size: Int): Array<UserImageResolvable?> = arrayOfNulls(size)
    }


    override fun describeContents(): Int = 0


    // The field order here is the contract for UserImageResolvableCreator. Changing it breaks
    // reading parcels back.
    override fun writeToParcel(dest: Parcel, p1: Int) {
        inner.writeToParcel(dest, p1)
        dest.writeString(userImageHash)
    }


    /**
     * Resolve this image to the full bitmap.
     *
     * *Hint:* For most applications it makes sense to only use the Uri, see [toUri].
     */
    override suspend fun resolve(): Bitmap? = inner.resolve()

    override fun resolveAsTask(scope: CoroutineScope): Task<out Bitmap?> = inner.resolveAsTask(scope)

    /**
     * Checks if this resolvable would return the given object.
     */
    override fun resolvesTo(obj: Any): Boolean? = inner.resolvesTo(obj)

    /**
     * Returns the Uri of this resource.
     */
    override suspend fun toUri(): Uri? = inner.toUri()

    /**
     * Identical to [toUri] except that this method returns an [Either] which contains either the [Uri] or the
     * [Bitmap] of the image.
     */
    override suspend fun toUriOrResolve(): Either<Uri, Bitmap?> = inner.toUriOrResolve()

    /**
     * Functionally identical to [Resolvable.toUri] except that the return value is a Task instead of a suspending
     * function.
     */
    override fun toUriTask(scope: CoroutineScope): Task<out Uri?> = inner.toUriTask(scope)
}
