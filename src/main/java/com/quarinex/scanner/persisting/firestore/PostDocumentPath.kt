/*
 * Builds Firestore references for posts: a "posts" collection under the flavor's root document,
 * with each post stored as a document keyed by its string id.
 */
package com.quarinex.scanner.persisting.firestore

import config.BreedFlavor

internal object PostDocumentPath: FirebaseDocumentPath<CollectionKey, String> {

    override fun collectionReference(collection: CollectionKey, c: BreedFlavor?) =
        rootDocument(c).collection("posts")

    /**
     * The collection key is ignored, so only the flavor selects the path.
     */
    override fun documentReference(collection: CollectionKey, doc: String, c: BreedFlavor?) =
        collectionReference(collection, c).document(doc)
}
