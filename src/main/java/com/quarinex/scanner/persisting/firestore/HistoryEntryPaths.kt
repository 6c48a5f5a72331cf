package com.quarinex.scanner.persisting.firestore

import config.BreedFlavor

object HistoryEntryPaths : FirebaseDocumentPath<DocumentKey, String> {

    /**
     * The history of a user is a subcollection of the user document; the document id is the
     * timestamp of the entry.
     */
    override fun collectionReference(collection: DocumentKey, c: BreedFlavor?) =
        UserDocumentPath.documentReference(collection, c).collection("history")

    override fun documentReference(collection: DocumentKey, doc: String, c: BreedFlavor?) =
        collectionReference(collection, c).document(doc)
}
