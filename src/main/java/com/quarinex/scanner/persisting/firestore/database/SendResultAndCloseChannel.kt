package com.quarinex.scanner.persisting.firestore.database

import com.quarinex.scanner.utils.sendSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

// Runs the block and passes its outcome, success or failure, on through the channel.
private suspend fun <T> CoroutineScope.sendResultAndCloseChannel(
    block: suspend CoroutineScope.() -> T,
    closeChannel: Channel<Result<T>>
) {
    try {
        val result = block()
        closeChannel.sendSafely(Result.success(result))
    } catch (e: Exception) {
        closeChannel.sendSafely(Result.failure(e))
    } finally {
        // Closing even after a failed send means a waiting receiver gets a closed-channel error
        // instead of waiting forever.
        closeChannel.close()
    }
}
