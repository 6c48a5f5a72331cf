package com.quarinex.scanner.persisting.firestore

import com.google.firebase.firestore.b_2
import com.google.firebase.firestore.l_2
import config.BreedFlavor

interface FirebaseDocumentPath<CollectionID, DocumentID> {

    fun collectionReference(userID: CollectionID, c: BreedFlavor? = null): b_2

    fun documentReference(collectionID: CollectionID, docID: DocumentID, c: BreedFlavor? = null): l_2

    /**
     * Delegates to the two-argument overload, with id.first as the collection and id.second as the
     * document.
     */
    fun documentReference(id: Pair<CollectionID, DocumentID>, c: BreedFlavor? = null): l_2 =
        documentReference(id.first, id.second, c)
}
