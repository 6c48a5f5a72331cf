package com.quarinex.scanner.persisting.firestore

import config.BreedFlavor

internal object UserReportIndexPath : FirebaseDocumentPath<CollectionKey, String> {

    /**
     * The report summaries of the reported users sit in the index, one document per user.
     */
    override fun collectionReference(collection: CollectionKey, c: BreedFlavor?) =
        indexRootCollection(c).document("users").collection("reports")

    override fun documentReference(collection: CollectionKey, doc: String, c: BreedFlavor?) =
        collectionReference(collection, c).document(doc)
}
