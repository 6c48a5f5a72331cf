package com.quarinex.scanner.persisting.firestore

import config.AppConstants
import config.BreedFlavor

object ImageStoragePaths : FirebaseStoragePath<Triple<String, String, ImageStoragePaths.ImageSize>> {

    enum class ImageSize { FULL_SIZE }

    /**
     * The images of the posts, by creator, image id and size.
     */
    override fun storageRef(id: Triple<String, String, ImageSize>, c: BreedFlavor?) =
        rootStorageRef(c).child("postImages").child(id.first).child(id.second)
            .child("${id.third.name.lowercase()}.${AppConstants.imageFileExtension()}")
}
