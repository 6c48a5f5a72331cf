/*
 * Wraps a StorageImageResolvable that points at a full-size post image and adds the image id,
 * delegating all Resolvable<Bitmap> behaviour to inner. The companion uploads a new image: it
 * picks a random id, builds the storage reference from the creator id, and suspends until the
 * upload job ends before returning. Parceling writes inner first and then imageID, and
 * ImageResolvableCreator reads them in that order.
 */
package com.quarinex.scanner.persisting.firestore.resolvable

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.persisting.firestore.ImageStoragePaths
import com.quarinex.scanner.persisting.firestore.database.DownAndUploadTaskManager
import java.util.UUID

class PostImageResolvable(
    val inner: StorageImageResolvable,
    val imageID: String
) : Resolvable<Bitmap> by inner, ParcelableResolvable<Bitmap> {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostImageResolvable> = ImageResolvableCreator()

        /**
         * Uploads a new post image and returns a PostImageResolvable, that will point to the upload image.
         */
        suspend fun uploadNewImage(
            bitmap: Bitmap,
            creatorID: String,
            manager: DownAndUploadTaskManager
        ): PostImageResolvable {
            // Each call gets a fresh random UUID, so repeated uploads, even of the same bitmap,
            // receive different image ids.
            val imageID = UUID.randomUUID().toString()
            val postImageResolvable =
                PostImageResolvable(creatorID, imageID, manager)

            // Waits until the upload job has finished.
            postImageResolvable.inner.uploadImage(bitmap).join()
            return postImageResolvable
        }
    }

    /**
     * creatorID is not kept as a field. It only goes into the storage path together with imageID
     * and FULL_SIZE, so after construction only the resulting reference and imageID remain.
     */
    constructor(creatorID: String, imageID: String, taskManager: DownAndUploadTaskManager) :
            this(
                StorageImageResolvable(
                    ImageStoragePaths.storageRef(
                        Triple(
                            creatorID,
                            imageID,
                            ImageStoragePaths.ImageSize.FULL_SIZE
                        )
                    ), taskManager
                ), imageID
            )

    class ImageResolvableCreator : Parcelable.Creator<PostImageResolvable> {
        override fun createFromParcel(p: Parcel): PostImageResolvable {
            // Kotlin evaluates arguments left to right, so inner is read from the parcel before
            // the id string, matching the order writeToParcel uses.
            return PostImageResolvable(
                StorageImageResolvable.CREATOR.createFromParcel(p),
                p.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PostImageResolvable?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        inner.writeToParcel(dest, flags)
        dest.writeString(imageID)
    }
}
