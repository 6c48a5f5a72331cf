package com.quarinex.scanner.persisting.firestore

import com.google.android.gms.tasks.Task
import com.quarinex.scanner.persisting.firestore.dbobjects.DBObjectProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.DBObjectWithPropertyType

/**
 * Loads entities of type [E] from their database objects [O] (with the properties [P]) and saves
 * them; an entity is found by the pair of its collection key and document key.
 */
interface EntityMapper<E : Entity, O : DBObjectWithPropertyType<P>, P : DBObjectProperties, CollectionKey, DocumentKey> {

    /** Loads the entity of the id (collection key, document key) and tells [listener] the result. */
    fun load(entityID: Pair<*, *>, listener: OnLoadingCompletionListener<E>)

    /** Saves the entity. */
    fun save(entity: E): Task<Void?>

    interface OnLoadingCompletionListener<E> {
        fun onSuccess(entity: E?)
        fun onFailure(exception: Exception)
    }
}
