package com.quarinex.scanner.persisting.firestore

import config.BreedFlavor

internal object ReportDocumentPath : FirebaseDocumentPath<DocumentKey, String> {

    /**
     * The reports of a user are a subcollection of the user document, one document per reporter.
     */
    override fun collectionReference(collection: DocumentKey, c: BreedFlavor?) =
        UserDocumentPath.documentReference(collection, c).collection("reports")

    override fun documentReference(collection: DocumentKey, doc: String, c: BreedFlavor?) =
        collectionReference(collection, c).document(doc)
}
