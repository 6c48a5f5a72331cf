package com.quarinex.scanner.gui.socialfeed.post

import app.breed.ExtendedBreed
import com.quarinex.scanner.persisting.database.entities.HistoryEntry

/**
 * The breed a post shows: none, a breed its author chose, an unknown one, or the result of the
 * scan it shares.
 */
sealed class BreedState {
    object Empty : BreedState()
    object Unknown : BreedState()
    data class Known(val breed: ExtendedBreed) : BreedState()
    data class Recognized(val result: HistoryEntry) : BreedState()

    fun hasBreed(): Boolean = when (this) {
        is Known -> true
        is Recognized -> result.recognitions.isNotEmpty()
        else -> false
    }

    /** The breed to show details of, if there is one. */
    val breedToShow: ExtendedBreed?
        get() = when (this) {
            is Known -> breed
            is Recognized -> result.recognitions.takeIf { it.isNotEmpty() }?.bestGuess()?.breed()
            else -> null
        }

    companion object {
        /** No list: no breed given; an empty list: the breed is unknown; else the first breed. */
        fun create(breeds: List<ExtendedBreed>?): BreedState = when {
            breeds == null -> Empty
            breeds.isEmpty() -> Unknown
            else -> Known(breeds.first())
        }

        /** The breed the author corrected the result to, otherwise the result of the scan. */
        fun fromHistoryEntry(entry: HistoryEntry): BreedState =
            entry.correctedRecognition?.firstOrNull()?.let { Known(it) } ?: Recognized(entry)
    }
}
