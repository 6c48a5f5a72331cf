package com.quarinex.scanner.persisting.firestore.database

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select

/**
 * A queue of jobs (e.g. uploads or sync processes). Each job carries a token (e.g. its kind), by
 * which the open jobs can be counted.
 */
interface TaskManager<in Token> {
    /** Adds the (not yet started) job to the queue; the manager starts it when its turn comes. */
    suspend fun enqueue(deferred: Job, token: Token)
    /** Cancels the running and all queued jobs. */
    suspend fun cancelAll()
    /** Cancels the running job; the queued ones still run. */
    suspend fun cancelCurrentJobs()
    /** The running and queued jobs of the token (of all tokens for null). */
    suspend fun numberOfOpenJobs(token: Token?): Int
    /** The running jobs of the token (of all tokens for null). */
    suspend fun numberOfProcessingJobs(token: Token?): Int
    /** Takes the job out of the queue; null when it is not queued (any more). */
    suspend fun remove(deferredJob: Job): Job?
    /** The tokens of the running jobs. */
    suspend fun tokenOfCurrentRunningTasks(): List<Any?>
}

/** The messages the actor of [runSequentialJobActor] handles. */
sealed class ActorMessage {
    class EnqueueMessage(val job: Job, val token: Any?) : ActorMessage()
    class CancelAllMessage : ActorMessage()
    class CancelCurrentJobsMessage : ActorMessage()
    /** Answers (running, queued) jobs of the token, of all for a null token. */
    class OpenJobsCountMessage(val response: CompletableDeferred<Pair<Int, Int>>, val partialToken: Any?) : ActorMessage()
    class RemoveJobMessage(val job: Job, val response: CompletableDeferred<Job?>) : ActorMessage()
    class TokenOfRunningTasksMessage(val response: CompletableDeferred<Any?>) : ActorMessage()
}

private val actorNumbers = AtomicInteger(0)

/**
 * Starts an actor that runs the enqueued jobs one after another. The actor ends (and closes its
 * channel) when no job is left or all were cancelled; then [onFinish] runs. Gives the channel to
 * send [ActorMessage]s to and the number of the actor.
 */
fun CoroutineScope.runSequentialJobActor(
    context: CoroutineContext,
    onFinish: suspend () -> Unit
): Pair<SendChannel<ActorMessage>, Int> {
    val channel = Channel<ActorMessage>(Channel.UNLIMITED)
    launch(context) {
        val queue = ArrayDeque<ActorMessage.EnqueueMessage>()
        var current: ActorMessage.EnqueueMessage? = null
        var cancelled = false

        fun matches(token: Any?, partialToken: Any?) = partialToken == null || token == partialToken

        fun handle(message: ActorMessage) {
            when (message) {
                is ActorMessage.EnqueueMessage ->
                    if (cancelled) message.job.cancel() else queue.addLast(message)
                is ActorMessage.CancelAllMessage -> {
                    cancelled = true
                    current?.job?.cancel()
                    queue.forEach { it.job.cancel() }
                    queue.clear()
                }
                is ActorMessage.CancelCurrentJobsMessage -> current?.job?.cancel()
                is ActorMessage.OpenJobsCountMessage -> message.response.complete(
                    Pair(
                        if (current != null && matches(current?.token, message.partialToken)) 1 else 0,
                        queue.count { matches(it.token, message.partialToken) }
                    )
                )
                is ActorMessage.RemoveJobMessage -> {
                    val queued = queue.firstOrNull { it.job == message.job }
                    queued?.let { queue.remove(it) }
                    message.response.complete(queued?.job)
                }
                is ActorMessage.TokenOfRunningTasksMessage -> message.response.complete(current?.token)
            }
        }

        suspend fun runQueue() {
            while (true) {
                val running = current ?: queue.removeFirstOrNull()?.also {
                    current = it
                    it.job.start()
                }
                if (running == null) {
                    // Idle: handle what already waits, otherwise the actor is done.
                    handle(channel.tryReceive().getOrNull() ?: return)
                    continue
                }
                select<Unit> {
                    running.job.onJoin { current = null }
                    channel.onReceive { handle(it) }
                }
                if (cancelled) {
                    running.job.join()
                    current = null
                }
            }
        }

        try {
            // The actor is started for a message that is sent right after; wait for it.
            handle(channel.receive())
            runQueue()
        } finally {
            channel.close()
            // Messages sent just before the channel closed are still answered, and their jobs run
            // one after another (runQueue's select would fail on the closed channel).
            while (true) handle(channel.tryReceive().getOrNull() ?: break)
            while (true) queue.removeFirstOrNull()?.job?.apply { start(); join() } ?: break
            onFinish()
        }
    }
    return Pair(channel, actorNumbers.incrementAndGet())
}
