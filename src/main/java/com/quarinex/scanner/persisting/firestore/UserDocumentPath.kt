/*
 * Locates each user's document under the flavor's root document, keyed by user id; the
 * blocked-user, history and report paths place their subcollections below it.
 */
package com.quarinex.scanner.persisting.firestore

import config.BreedFlavor

internal object UserDocumentPath: FirebaseDocumentPath<CollectionKey, String> {
    override fun collectionReference(collection: CollectionKey, c: BreedFlavor?): com.google.firebase.firestore.CollectionReference =
        rootDocument(c).collection("siwaluUser")

    /**
     * The collection key is Unit, so the user id alone picks the document.
     */
    override fun documentReference(collection: CollectionKey, doc: String, c: BreedFlavor?) =
        collectionReference(collection, c).document(doc)

}
