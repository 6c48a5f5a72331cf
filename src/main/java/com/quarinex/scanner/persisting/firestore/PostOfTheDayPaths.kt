/*
 * Builds Firestore references for the post of the day under the flavor's root document. Each day
 * is a document whose id is the zero-padded year, month and day. Each language is a document in
 * that day's languages subcollection. Locale.US keeps the digits ASCII, and the month is written
 * one higher than SimpleDay holds it.
 */
package com.quarinex.scanner.persisting.firestore

import config.BreedFlavor
import java.util.Locale

internal object PostOfTheDayPaths : FirebaseDocumentPath<SimpleDay, String> {

    /**
     * One document per day, with one post document per language below it.
     */
    override fun collectionReference(collection: SimpleDay, c: BreedFlavor?) =
        rootDocument(c).collection("postOfTheDay")
            .document("%04d-%02d-%02d".format(Locale.US, collection.year, collection.month + 1, collection.day))
            .collection("languages")

    override fun documentReference(collection: SimpleDay, doc: String, c: BreedFlavor?) =
        collectionReference(collection, c).document(doc)
}
