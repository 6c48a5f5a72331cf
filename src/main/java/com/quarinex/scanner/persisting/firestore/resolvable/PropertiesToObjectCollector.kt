package com.quarinex.scanner.persisting.firestore.resolvable

import com.quarinex.scanner.persisting.firestore.dbobjects.DBObjectProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.DBObjectWithPropertyType

import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that collects properties of an [DBObjectWithPropertyType] and converts them
 * to the object and emits them to the [collector].
 */
class PropertiesToObjectCollector<P : DBObjectProperties, T : DBObjectWithPropertyType<P>>(
    private val collector: FlowCollector<T>,
    private val resolvable: FirebaseObjectResolvable<P, T>
) : FlowCollector<DBObjectProperties> {
    override suspend fun emit(value: DBObjectProperties) {
        // P is erased at runtime, so this cast checks nothing. A wrong property type fails later,
        // where the concrete type is used.
        @Suppress("UNCHECKED_CAST")
        val type = resolvable.propertiesToObject(value as P)
        // Suspends until the downstream collector has handled the converted object.
        collector.emit(type)
    }
}
