/*
 * Builds Firestore references for post reports, stored in posts/reports under the flavor's index
 * root collection, with each report document keyed by a string id.
 */
package com.quarinex.scanner.persisting.firestore

import config.BreedFlavor

internal object PostReportDocumentPath: FirebaseDocumentPath<CollectionKey, String> {
    /**
     * The collection key is not used, so every key resolves to the same reports collection.
     */
    override fun collectionReference(collection: CollectionKey, c: BreedFlavor?): com.google.firebase.firestore.CollectionReference =
        indexRootCollection(c).document("posts").collection("reports")

    override fun documentReference(collection: CollectionKey, doc: String, c: BreedFlavor?) =
        collectionReference(collection, c).document(doc)

}
