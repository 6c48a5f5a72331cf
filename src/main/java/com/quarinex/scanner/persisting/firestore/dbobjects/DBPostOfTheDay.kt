/*
 * Builds the Firestore reference for a post of the day from a Pair of day and language given to
 * PostOfTheDayPaths, and carries the properties written to that document.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.firestore.PostOfTheDayPaths
import com.quarinex.scanner.persisting.firestore.SimpleDay

data class DBPostOfTheDay(
    val day: SimpleDay,
    val lang: String,
    override val properties: DBPostOfTheDayProperties,
) : DBObjectWithPropertyType<DBPostOfTheDayProperties> {
    /**
     * One document per day and language.
     */
    override val path: DocumentReference
        get() = PostOfTheDayPaths.documentReference(Pair(day, lang))
}
