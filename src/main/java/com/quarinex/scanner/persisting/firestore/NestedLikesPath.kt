package com.quarinex.scanner.persisting.firestore

import config.BreedFlavor

internal object NestedLikesPath : FirebaseDocumentPath<DocumentKey, DocumentKey> {

    /**
     * The likes of a post are a subcollection of the post document, one document per liking user.
     */
    override fun collectionReference(collection: DocumentKey, c: BreedFlavor?) =
        PostDocumentPath.documentReference(collection, c).collection("likes")

    override fun documentReference(collection: DocumentKey, doc: DocumentKey, c: BreedFlavor?) =
        collectionReference(collection, c).document(doc.second)
}
