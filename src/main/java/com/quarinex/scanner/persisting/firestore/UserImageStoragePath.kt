/*
 * Maps an image id to a file named id plus the app's image extension under userImagesByHashRef for
 * the flavor.
 */
package com.quarinex.scanner.persisting.firestore

import config.AppConstants
import config.BreedFlavor

object UserImageStoragePath : FirebaseStoragePath<String> {

    override fun storageRef(id: String, c: BreedFlavor?) =
        userImagesByHashRef(c).child("${id}.${AppConstants.imageFileExtension()}")
}
