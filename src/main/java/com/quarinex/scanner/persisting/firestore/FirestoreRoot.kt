package com.quarinex.scanner.persisting.firestore

import config.BreedFlavor

internal object FirestoreRoot : FirebaseDocumentPath<CollectionKey, String> {

    /**
     * The statistic of a user (next allowed post time, push tokens, last alive ping), one document
     * per user.
     */
    override fun collectionReference(collection: CollectionKey, c: BreedFlavor?) =
        rootDocument(c).collection("statistic")

    override fun documentReference(collection: CollectionKey, doc: String, c: BreedFlavor?) =
        collectionReference(collection, c).document(doc)
}
