/*
 * Turns Android lifecycle and UI callbacks into flows, and builds PendingIntents with a mutability
 * flag on newer releases. lifecycleEvents is the base: resumedState collects it from the process
 * lifecycle and turns resume/pause events into one emission per return to the foreground, and
 * whenStarted further gates those on an activity's own state. Each callbackFlow registers its
 * listener when collection starts and removes it in awaitClose, so each collector gets its own
 * registration.
 */
package com.quarinex.scanner.utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Emits whenever the app returns to the foreground while this activity is at least started.
 */
fun FragmentActivity.whenStarted(): Flow<Unit> {
    // Passing false means the first resume after collection starts emits nothing; the activity's
    // state is read at each emission, so returns while it is stopped are dropped.
    return resumedState(false)
        .filter { lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) }
        .map { Unit }
}

/**
 * Emits when the app process is resumed after having been paused.
 * If [emitInitially] is set, the first resume is emitted as well.
 */
fun resumedState(
    emitInitially: Boolean
): Flow<Unit> = flow {
    val lifecycle = ProcessLifecycleOwner.get().lifecycle
    val lifecycleState = lifecycle.currentState
    var isResumed = lifecycleState.isAtLeast(Lifecycle.State.RESUMED)
    var wasPaused = false
    // wasNotStarted is only ever cleared below, so it stays true only until the first resume is
    // seen.
    var wasNotStarted = !lifecycleState.isAtLeast(Lifecycle.State.STARTED)
    lifecycle.lifecycleEvents().collect {
        when (it) {
            Lifecycle.Event.ON_RESUME -> {
                // Trace: collected while started but paused (isResumed and wasNotStarted both
                // false), the first ON_RESUME emits only with emitInitially; after an ON_PAUSE
                // sets wasPaused, the next ON_RESUME emits either way.
                if (!isResumed &&
                    ((wasPaused && !wasNotStarted) || emitInitially)
                ) {
                    emit(Unit)
                    isResumed = true
                    wasNotStarted = false
                    wasPaused = false
                } else {
                    // isResumed stays false here, so a later resume after a pause can still emit.
                    wasNotStarted = false
                    wasPaused = false
                }
            }

            // A pause arms the next resume to emit.
            Lifecycle.Event.ON_PAUSE -> {
                wasPaused = true
                isResumed = false
            }

            else -> {
            }
        }
    }
}

/**
 * Emits the events of this lifecycle; the flow ends once the lifecycle is destroyed.
 */
fun Lifecycle.lifecycleEvents(): Flow<Lifecycle.Event> = callbackFlow {
    // ON_DESTROY cancels the producer so the flow ends; trySendBlocking waits for room in the
    // channel buffer instead of dropping an event.
    val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) {
            cancel()
        }
        trySendBlocking(event)
    }
    // Adding an observer replays events up to the current state, so collectors first see e.g.
    // ON_CREATE and ON_START.
    addObserver(lifecycleObserver)
    awaitClose { removeObserver(lifecycleObserver) }
}


@Suppress("WrongConstant")
fun createActivitiesIntent(context: Context?, requestCode: Int, intentsToStack: Array<out Intent>, flags: Int): PendingIntent {
    // From Android 12, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added to
    // the caller's flags; earlier releases get the flags unchanged.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        PendingIntent.getActivities(context, requestCode, intentsToStack, flags or PendingIntent.FLAG_IMMUTABLE)
    } else {
        PendingIntent.getActivities(context, requestCode, intentsToStack, flags)
    }
}

@Suppress("WrongConstant")
fun createActivityIntent(context: Context?, requestCode: Int, intent: Intent?, flags: Int): PendingIntent {
    // Same version rule as createActivitiesIntent.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        PendingIntent.getActivity(context, requestCode, intent, flags or PendingIntent.FLAG_IMMUTABLE)
    } else {
        PendingIntent.getActivity(context, requestCode, intent, flags)
    }
}

@Suppress("WrongConstant")
fun createBroadcastIntent(context: Context?, requestCode: Int, intent: Intent, flags: Int): PendingIntent {
    // Same version rule as createActivitiesIntent.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        PendingIntent.getBroadcast(context, requestCode, intent, flags or PendingIntent.FLAG_IMMUTABLE)
    } else {
        PendingIntent.getBroadcast(context, requestCode, intent, flags)
    }
}

/** Emits each click on this view while collected; the view's click listener is removed after. */
fun View.clicks(): Flow<Unit> = callbackFlow {
    // A view holds one click listener, so collecting replaces any set earlier, and closing leaves
    // none.
    setOnClickListener { trySend(Unit) }
    awaitClose { setOnClickListener(null) }
}

/** Emits each pull-to-refresh of this layout while collected. */
fun SwipeRefreshLayout.refreshes(): Flow<Unit> = callbackFlow {
    setOnRefreshListener { trySend(Unit) }
    awaitClose { setOnRefreshListener(null) }
}
