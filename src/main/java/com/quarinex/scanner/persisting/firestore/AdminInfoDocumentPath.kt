package com.quarinex.scanner.persisting.firestore

import config.BreedFlavor

internal object AdminInfoDocumentPath : FirebaseDocumentPath<CollectionKey, String> {

    /**
     * The admin rights of a user, one document per user.
     */
    override fun collectionReference(collection: CollectionKey, c: BreedFlavor?) =
        rootDocument(c).collection("adminInfo")

    override fun documentReference(collection: CollectionKey, doc: String, c: BreedFlavor?) =
        collectionReference(collection, c).document(doc)
}
