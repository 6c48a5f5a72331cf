/*
 * Implements load and save for an entity mapper on top of two hooks. load casts the untyped key
 * pair to the mapper's key types, resolves the Resolvable from createResolvable in a GlobalScope
 * coroutine, and reports the result or error to the listener on the main dispatcher. save converts
 * the entity with entityToFirebase and writes it through FirebaseSaveHelper in a coroutine,
 * returned as a Task.
 */
package com.quarinex.scanner.persisting.firestore.entityMapper

import com.google.android.gms.tasks.Task
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.persisting.firestore.Entity
import com.quarinex.scanner.persisting.firestore.EntityMapper
import com.quarinex.scanner.persisting.firestore.dbobjects.DBObjectProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.DBObjectWithPropertyType
import com.quarinex.scanner.persisting.firestore.dbobjects.FirebaseSaveHelper
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.asTask

interface ResolvableEntityMapper<E : Entity, O : DBObjectWithPropertyType<P>, P : DBObjectProperties, CollectionKey, DocumentKey> :
    EntityMapper<E, O, P, CollectionKey, DocumentKey> {

    /**
     * Loads the entity by constructing the resolvable with the `collKey` and `docKey` passed and resolving it.
     */
    @OptIn(DelicateCoroutinesApi::class)
    override fun load(entityID: Pair<*, *>, listener: EntityMapper.OnLoadingCompletionListener<E>) {
        // Generic types are erased, so these casts check nothing at this point.
        @Suppress("UNCHECKED_CAST") val collKey = entityID.first as CollectionKey
        @Suppress("UNCHECKED_CAST") val docKey = entityID.second as DocumentKey
        val coroutine = GlobalScope.async {
            createResolvable(collKey, docKey).resolve()
        }
        // The completion handler may run on any thread, so each listener call is relaunched on
        // Dispatchers.Main.
        coroutine.invokeOnCompletion {
            val e = coroutine.getCompletionExceptionOrNull()
            if (e != null) {
                GlobalScope.launch(Dispatchers.Main) {
                    // Cancellation also lands here; non-Exception throwables are wrapped because
                    // onFailure takes an Exception.
                    listener.onFailure(e as? Exception ?: RuntimeException(e))
                }
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    // getCompleted cannot throw here since no exception occurred; the value may be
                    // null.
                    listener.onSuccess(coroutine.getCompleted())
                }
            }
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    override fun save(entity: E): Task<Void?> {
        // Completes with null on success, or fails with whatever the conversion or the save
        // throws.
        return GlobalScope.async<Void?> {
            val dbObject = entityToFirebase(entity)
            FirebaseSaveHelper.saveToFirebase(dbObject)
            null
        }.asTask()
    }

    fun createResolvable(collKey: CollectionKey, docKey: DocumentKey): Resolvable<E?>

    fun entityToFirebase(entity: E): O
}
