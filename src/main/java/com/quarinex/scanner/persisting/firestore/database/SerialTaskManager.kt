/*
 * Funnels job management through one sequential actor. Each public call takes actorLock and sends
 * the actor a message. Queries pass a CompletableDeferred that the actor completes, and the call
 * waits for it while still holding the lock. When no actor exists or its channel is closed,
 * sendToActor starts a new one through runSequentialJobActor. The other calls never start one: on
 * a closed channel they drop the actor reference and return an empty result.
 */
package com.quarinex.scanner.persisting.firestore.database

import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.tagOf
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * A task manager that hands all jobs to a single actor, which runs them sequentially.
 * The actor is created anew whenever a message is sent and no open actor channel exists.
 */
class SerialTaskManager(
    val context: CoroutineContext = Dispatchers.IO + GlobalScope.coroutineContext,
    private val onFinish: (suspend () -> Unit)? = null
) : TaskManager<Any?> {

    /**
     * The send channel of the current actor, paired with a number returned by
     * runSequentialJobActor. It stays null until the first sendToActor and is set back to null
     * when a send fails on a closed channel.
     */
    private var actor: Pair<SendChannel<ActorMessage>, Int>? = null
    /**
     * Completed by the finish callback of the actor created alongside it; cancelAll waits on it.
     */
    private var actorFinished: CompletableDeferred<Unit>? = null
    /**
     * Every public operation runs under this mutex, so replacing the actor and each
     * request/response exchange with it never interleave.
     */
    private var actorLock: Mutex = Mutex()
    val deferredScope: CoroutineScope = CoroutineScope(context)

    @ExperimentalCoroutinesApi
    @FlowPreview
    @ObsoleteCoroutinesApi
    private suspend fun sendToActor(actorMessage: ActorMessage) {
        // Because withLock is inline, the return below leaves sendToActor directly, and withLock's
        // finally block still releases the mutex.
        withLock(actorLock) {
            var actorState = actor
            try {
                actorState?.let { (channel, actorNumber) ->
                    if (!channel.isClosedForSend) {
                        channel.send(actorMessage)
                        return
                    }
                }
            } catch (e: ClosedSendChannelException) {
                // let it run through and create a new channel
            }
            // create a new channel and set it
            val finished = withContext(deferredScope.coroutineContext){ CompletableDeferred<Unit>() }
            actorFinished = finished
            // The callback completes finished before invoking onFinish, so a caller waiting in
            // cancelAll can resume before onFinish has run.
            actorState = deferredScope.runSequentialJobActor(context) {
                finished.complete(Unit)
                onFinish?.invoke()
            }
            val (channel, actorNumber) = actorState
            channel.send(actorMessage)
            // The new actor is stored only after its first message has been sent.
            actor = actorState
        }
    }

    /**
     * Logs and rethrows any Exception. The finally block unlocks on a normal result, a non-local
     * return or a thrown exception.
     */
    private suspend inline fun <T> withLock(mutex: Mutex, function: () -> T) : T {
        System.currentTimeMillis()
        mutex.lock()
        return try{
            function()
        } catch (e: Exception){
            Logger.error(tagOf(), "Error within locking mutex function: $e")
            throw e
        } finally {
            mutex.unlock()
        }
    }

    override suspend fun cancelAll() {
        withLock(actorLock) {
            try {
                val actorNumber = actor?.second
                actor?.first?.send(ActorMessage.CancelAllMessage())
                // The lock is held until the actor finishes, so every other operation waits for
                // this. The actor reference is kept, and if its channel is closed by then, the
                // next sendToActor replaces it.
                actorFinished?.await()
                actorFinished = null
            } catch (e: ClosedSendChannelException) {
                // the actor's channel is closed; forget the actor
                actor = null
            }
        }
    }

    override suspend fun cancelCurrentJobs() {
        withLock(actorLock) {
            try {
                actor?.first?.send(ActorMessage.CancelCurrentJobsMessage())
            } catch (e: ClosedSendChannelException) {
                // the actor's channel is closed; forget the actor
                actor = null
            }
        }
    }

    override suspend fun enqueue(deferred: Job, token: Any?) {
        sendToActor(ActorMessage.EnqueueMessage(deferred, token))
    }

    override suspend fun numberOfOpenJobs(token: Any?): Int {
        // Sums both counts, for example (2, 3) gives 5, while numberOfProcessingJobs would give 2.
        return openJobsCount(token).let { it.first + it.second }
    }

    override suspend fun numberOfProcessingJobs(token: Any?): Int {
        return openJobsCount(token).first
    }

    suspend fun openJobsCount(partialToken: Any?): Pair<Int, Int> {
        return withLock(actorLock) {
            val currentActor = actor
            if (currentActor != null) {
                val response = CompletableDeferred<Pair<Int, Int>>()
                try {
                    // The lock stays held until the actor completes the response, so this waits on
                    // the actor's reply.
                    currentActor.first.send(ActorMessage.OpenJobsCountMessage(response, partialToken))
                    response.await()
                } catch (e: ClosedSendChannelException) {
                    actor = null
                    Pair(0, 0)
                }
            } else {
                Pair(0, 0)
            }
        }
    }

    override suspend fun remove(deferredJob: Job): Job? {
        return withLock(actorLock) {
            val currentActor = actor
            if (currentActor != null) {
                val response = CompletableDeferred<Job?>()
                try {
                    currentActor.first.send(ActorMessage.RemoveJobMessage(deferredJob, response))
                    response.await()
                } catch (e: ClosedSendChannelException) {
                    actor = null
                    null
                }
            } else null
        }
    }

    override suspend fun tokenOfCurrentRunningTasks(): List<Any?> {
        return withLock(actorLock) {
            try {
                val response = CompletableDeferred<Any?>()
                // without an actor nobody would ever complete the response
                val channel = actor?.first ?: return@withLock emptyList()
                channel.send(ActorMessage.TokenOfRunningTasksMessage(response))
                // The actor replies with at most one token; a null reply becomes an empty list.
                response.await()?.let { listOf(it) } ?: emptyList()
            } catch (e: ClosedSendChannelException) {
                actor = null
                emptyList()
            }
        }
    }
}
