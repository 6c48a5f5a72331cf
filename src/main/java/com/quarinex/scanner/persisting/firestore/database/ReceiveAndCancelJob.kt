package com.quarinex.scanner.persisting.firestore.database

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel

// Waits for the connected job's result; if this waiter is cancelled, the connected job is cancelled too.
internal suspend fun <T> receiveAndCancelJob(closeChannel: Channel<Result<T>>, first: Job): T {
    return try {
        // A CancellationException from the block, passed on as a failure, is rethrown here and so
        // also cancels the connected job.
        closeChannel.receive().getOrThrow()
    } catch (e: CancellationException) {
        if (!first.isCancelled) {
            first.cancel("Connected job in task manager was canceled")
        }
        throw CancellationException()
    } finally {
        closeChannel.close()
    }
}
