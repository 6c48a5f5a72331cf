package com.quarinex.scanner.persisting.firestore

import K3.c_2
import com.google.firebase.firestore.b_2
import com.google.firebase.firestore.l_2
import y4.k

interface FirebaseDocumentPath<CollectionID, DocumentID> {

    fun collectionReference(userID: CollectionID, c: c_2? = null): b_2

    fun documentReference(collectionID: CollectionID, docID: DocumentID, c: c_2? = null): l_2

    /**
     * Delegates to the two-argument overload, with id.c() as the collection and id.d() as the
     * document.
     */
    fun documentReference(id: k<CollectionID, DocumentID>, c: c_2? = null): l_2 =
        documentReference(id.c(), id.d(), c)
}
