package com.quarinex.scanner.persisting.firestore

import com.quarinex.scanner.AppConstants

object UserImageStoragePath : FirebaseStoragePath<String> {

    /**
     * Stored as "<id>.<extension>" using the app's image file extension.
     */
    override fun storageRef(id: String, c: BreedFlavor?) =
        userImagesByHashRef(c).child("${id}.${AppConstants.imageFileExtension()}")
}
