package com.quarinex.scanner.persisting.firestore

import config.BreedFlavor

internal object FollowDocumentPath : FirebaseDocumentPath<CollectionKey, String> {

    /**
     * One document per user with the follow counts; the following and followedBy subcollections
     * hold one document per user.
     */
    override fun collectionReference(collection: CollectionKey, c: BreedFlavor?) =
        rootDocument(c).collection("follow")

    override fun documentReference(collection: CollectionKey, doc: String, c: BreedFlavor?) =
        collectionReference(collection, c).document(doc)
}
