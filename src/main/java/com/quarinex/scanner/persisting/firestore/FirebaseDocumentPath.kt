package com.quarinex.scanner.persisting.firestore

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import config.BreedFlavor

interface FirebaseDocumentPath<CollectionID, DocumentID> {

    fun collectionReference(userID: CollectionID, c: BreedFlavor? = null): CollectionReference

    fun documentReference(collectionID: CollectionID, docID: DocumentID, c: BreedFlavor? = null): DocumentReference

    /**
     * Delegates to the two-argument overload, with id.first as the collection and id.second as the
     * document.
     */
    fun documentReference(id: Pair<CollectionID, DocumentID>, c: BreedFlavor? = null): DocumentReference =
        documentReference(id.first, id.second, c)
}
