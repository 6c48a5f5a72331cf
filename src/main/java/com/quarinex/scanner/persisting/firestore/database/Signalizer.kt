package com.quarinex.scanner.persisting.firestore.database

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * Sends messages to the flows created for the message's id; messages sent while no flow of an id
 * is collected are dropped.
 */
class Signalizer<M> {
    private val messages = MutableSharedFlow<Pair<String, M>>(extraBufferCapacity = 64)

    suspend fun emitToAll(id: String, message: M) {
        messages.emit(Pair(id, message))
    }

    fun createMsgFlow(id: String): Flow<M> = messages.filter { it.first == id }.map { it.second }
}
