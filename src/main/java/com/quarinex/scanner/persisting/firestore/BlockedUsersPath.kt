package com.quarinex.scanner.persisting.firestore

import config.BreedFlavor

internal object BlockedUsersPath : FirebaseDocumentPath<String, String> {

    /**
     * The users a user blocked are a subcollection of the user document, one document per
     * blocked user.
     */
    override fun collectionReference(collection: String, c: BreedFlavor?) =
        UserDocumentPath.documentReference(collection, c).collection("blockedUsers")

    override fun documentReference(collection: String, doc: String, c: BreedFlavor?) =
        collectionReference(collection, c).document(doc)
}
