package com.quarinex.scanner.persisting.firestore

import config.BreedFlavor

internal object FirestoreUsersRoot : FirebaseDocumentPath<CollectionKey, String> {

    /**
     * The username index: one document per username, listing the ids of its users.
     */
    override fun collectionReference(collection: CollectionKey, c: BreedFlavor?) =
        rootDocument(c).collection("usernames")

    override fun documentReference(collection: CollectionKey, doc: String, c: BreedFlavor?) =
        collectionReference(collection, c).document(doc)
}
