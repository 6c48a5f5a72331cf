/*
 * Re-declares inherited defaults under Firestore's Exclude, keeping fieldsToSave and getStability
 * out of serialized documents.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.firestore.Exclude

interface DBObjectProperties : DBProperties {
    @get:Exclude
    override val fieldsToSave: List<String>? get() = super.fieldsToSave

    @Exclude
    override fun getStability(): Int = super.getStability()
}
