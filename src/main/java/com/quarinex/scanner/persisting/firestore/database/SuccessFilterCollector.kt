package com.quarinex.scanner.persisting.firestore.database

import kotlinx.coroutines.flow.FlowCollector

class SuccessFilterCollector(
    private val collector: FlowCollector<Unit>
) : FlowCollector<O_2.a_2> {
    /**
     * Other states are dropped silently; downstream gets one Unit per d_2 value.
     */
    override suspend fun emit(value: O_2.a_2) {
        // Only d_2 states are passed on, as Unit
        if (value is O_2.a_2.d_2) {
            collector.emit(Unit)
        }
    }
}
