package com.quarinex.scanner.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel

/**
 * Runs [block] whenever the app process is at least started.
 */
suspend fun repeatOnStarted(block: suspend CoroutineScope.() -> Unit) {
    // Suspends until the lifecycle is destroyed. block is cancelled when the process stops and
    // started again on every start.
    ProcessLifecycleOwner.get().lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED, block)
}

/**
 * Offers a value to the channel without throwing if the channel is closed or cancelled.
 *
 * @param element The element to offer.
 * @return `true` if the element was successfully added to the channel, `false` otherwise.
 */
fun <T> ProducerScope<T>.offerSafely(element: T): Boolean =
    !isClosedForSend && try {
        trySend(element).isSuccess
    } catch (e: CancellationException) {
        // On the JVM, the coroutines CancellationException is this same class.
        false
    }

/**
 * Sends a value to the channel without throwing if the channel is closed or the send is cancelled.
 *
 * @param element The element to send.
 * @return `true` if the element was successfully added to the channel, `false` otherwise.
 */
suspend fun <T> SendChannel<T>.sendSafely(element: T): Boolean =
    try {
        // Suspends while the buffer is full. Both a closed channel and a cancelled send are
        // reported as false instead of thrown.
        send(element)
        true
    } catch (e: ClosedSendChannelException) {
        false
    } catch (e: CancellationException) {
        false
    }
