package com.quarinex.scanner.persisting.firestore

import config.AppConstants
import config.BreedFlavor

object FirestoreImageTypes : FirebaseStoragePath<Triple<String, String, FirestoreImageTypes.FirestoreImageKinds>> {

    /** The images of a history entry. */
    sealed class FirestoreImageKinds(val fileName: String) {
        data class ClassifiableImageKind(val index: Int) : FirestoreImageKinds("classifiable_$index")
        object CroppedImageKind : FirestoreImageKinds("cropped")
        object HighQualityImageKind : FirestoreImageKinds("high_quality")
    }

    /**
     * The images of the history entries, by user, timestamp of the entry and kind.
     */
    override fun storageRef(id: Triple<String, String, FirestoreImageKinds>, c: BreedFlavor?) =
        rootStorageRef(c).child("history").child(id.first).child(id.second)
            .child("${id.third.fileName}.${AppConstants.imageFileExtension()}")
}
