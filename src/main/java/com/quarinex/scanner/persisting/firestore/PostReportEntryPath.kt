/*
 * Builds references to one post's own "reports" subcollection, which hangs under the post document
 * that PostDocumentPath resolves for the given key.
 */
package com.quarinex.scanner.persisting.firestore

import config.BreedFlavor

internal object PostReportEntryPath : FirebaseDocumentPath<DocumentKey, String> {

    override fun collectionReference(collection: DocumentKey, c: BreedFlavor?) =
        PostDocumentPath.documentReference(collection, c).collection("reports")

    /**
     * Each entry is a document keyed by a string id within that post's reports.
     */
    override fun documentReference(collection: DocumentKey, doc: String, c: BreedFlavor?) =
        collectionReference(collection, c).document(doc)

}
