/*
 * Stores the id of the chosen post. Because every parameter has a default, Kotlin generates the
 * no-argument constructor Firestore needs when reading.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.firestore.Exclude

data class DBPostOfTheDayProperties(
    val postID: String = ""
) : DBObjectProperties {
    @get:Exclude
    override val fieldsToSave: List<String>?
        get() = super.fieldsToSave

    @Exclude
    override fun getStability(): Int = super<DBObjectProperties>.getStability()
}
