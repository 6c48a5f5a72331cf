package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.firestore.PostOfTheDayPaths
import com.quarinex.scanner.persisting.firestore.SimpleDay

data class DBPostOfTheDay(
    val day: SimpleDay,
    val lang: String,
    override val properties: DBPostOfTheDayProperties,
) : DBObjectWithPropertyType {
    /**
     * The path uses only the day and the id; lang is not part of it.
     */
    override val path: DocumentReference
        get() = PostOfTheDayPaths.documentReference(Pair(day, id))
}
