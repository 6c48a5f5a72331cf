package com.quarinex.scanner.utils

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transform

/**
 * Extension function for [Flow] that emits every item of the flow and afterwards
 * passes that item to the suspending function [prediction].
 *
 * @param prediction A suspending function that is invoked with each emitted value.
 * @return A new [Flow] that emits the original values.
 */
fun <T> Flow<T>.mapWithPrediction(
    prediction: suspend (T) -> Unit
): Flow<T> = transform {
    // The emit comes first, so prediction runs after the collector has handled the value, and the
    // next item waits for prediction.
    emit(it)
    prediction(it)
}

/**
 * A top-level function that creates a flow that emits the [Unit] value at a
 * fixed [period] in milliseconds. The flow continues to emit items indefinitely,
 * unless cancelled.
 *
 * @param period The period, in milliseconds, between emissions.
 * @return A [Flow] that emits [Unit] at the specified period.
 */
fun periodicFlow(period: Long): Flow<Unit> = flow {
    while (true) {
        // The delay comes before the emit, so the first Unit arrives after one period. Collector
        // time adds to the spacing.
        delay(period)
        emit(Unit)
    }
}
