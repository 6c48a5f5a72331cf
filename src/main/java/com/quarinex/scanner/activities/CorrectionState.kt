package com.quarinex.scanner.activities

import com.quarinex.scanner.history.HistoryEntry

/** A breed the user chose or the scan recognised, by its key (as [getBreedKeys] gives them). */
typealias KnownBreedAsOrdinary = String

/**
 * The state of the breeds chosen for an optional [HistoryEntry].
 *
 * New [CorrectionState] instances are created in two ways:
 * 1. [StateFactory.createFromEntry] - Creates a new [CorrectionState] instance from a [HistoryEntry] object.
 * 2. [StateFactory.create] - Creates a new [CorrectionState] instance from an optional [HistoryEntry] object and
 * a list of breeds.
 *
 * [withChosenBreeds] creates the state for the same history entry with other chosen breeds.
 */
sealed class CorrectionState private constructor() {

    companion object StateFactory {
        /**
         * Creates a new [CorrectionState] instance from an optional [HistoryEntry] object and
         * a list of breeds. If the [HistoryEntry] object is null, a [CorrectionState.ManualBreeds]
         * instance will be created. Otherwise, a different state will be chosen:
         * - If the [HistoryEntry] already got feedback and the provided list of breeds equals the
         *   current result, a [CorrectionState.RecognizedHistoryEntryWithFeedback] instance
         *   will be created.
         * - If the [HistoryEntry] already got feedback and the provided list of breeds differs
         *   from the current result, a [CorrectionState.CorrectedHistoryEntryWithFeedback]
         *   instance will be created.
         * - If the [HistoryEntry] got no feedback and the provided list of breeds equals the
         *   current result, a [CorrectionState.RecognizedHistoryEntry] instance will be created.
         * - If the [HistoryEntry] got no feedback and the provided list of breeds differs,
         *   a [CorrectionState.CorrectedHistoryEntry] instance will be created.
         *
         * Unless [entry] is null, the [CorrectionState] will always hold a history entry object.
         */
        fun create(entry: HistoryEntry?, chosenBreeds: List<KnownBreedAsOrdinary>): CorrectionState {
            // A null entry always yields ManualBreeds, so withChosenBreeds on a ManualBreeds state
            // stays manual, because its historyEntry is null.
            if (entry == null) {
                return ManualBreeds(chosenBreeds) // Entry is null, so we have only manually selected breeds
            }

            // The chosen breeds are compared with the entry's feedback keys, not its recognized
            // keys.
            val currentBreeds = entry.getFeedbackBreedKeys()
            // Equal size plus containsAll ignores order, so [A, B] and [B, A] count as the
            // recognized result.
            val isRecognizedResult = (
                    currentBreeds.size == chosenBreeds.size
                    && currentBreeds.containsAll(chosenBreeds))

            // Feedback is checked before the breed comparison, so an entry with feedback never
            // becomes one of the two states without feedback.
            if (entry.userGaveFeedback() && isRecognizedResult)
                return RecognizedHistoryEntryWithFeedback(entry) // Entry already got feedback, nothing changed
            else if (entry.userGaveFeedback() && !isRecognizedResult)
                return CorrectedHistoryEntryWithFeedback(entry, chosenBreeds) // Entry already got feedback, but user changed the breeds now

            // If the entry got no feedback yet, we have a recognized entry (if the breeds are the
            // same) or a corrected entry (if the breeds differ)
            if (isRecognizedResult)
                return RecognizedHistoryEntry(entry)
            else if (!isRecognizedResult)
                return CorrectedHistoryEntry(entry, chosenBreeds)

            // Both branches above cover true and false, so this line only ends the function for
            // the compiler.
            throw IllegalStateException("Not reachable state reached")
        }

        /**
         * Creates a new [CorrectionState] instance from a [HistoryEntry] object. The
         * returned object will always hold the given [historyEntry].
         */
        fun createFromEntry(historyEntry: HistoryEntry): CorrectionState {
            // This never yields a corrected state, because no breeds are chosen; the state's
            // breeds come from the entry itself.
            return if (historyEntry.userGaveFeedback())
                RecognizedHistoryEntryWithFeedback(historyEntry)
            else
                RecognizedHistoryEntry(historyEntry)
        }
    }

    /**
     * Gets the correct breed keys according to the state.
     */
    abstract val breeds: List<KnownBreedAsOrdinary>

    /**
     * Checks whether this state represents an unchanged remote history entry, i.e. the recognized
     * breeds.
     */
    abstract val isRecognized: Boolean

    /**
     * Gets the underlying history entry if the state has one.
     * If not, null is returned.
     */
    open val historyEntry: HistoryEntry?
        get() = null

    /**
     * Checks whether this state is final and further changes are not supported.
     * This is the case for all states without feedback.
     */
    open val isFinal: Boolean
        get() = true

    /**
     * Checks whether feedback can be submitted in this state.
     */
    open val canSubmitFeedback: Boolean
        get() = true

    /**
     * Gets a recognized history entry state for the given [historyEntry].
     */
    fun RecognizedEntry(historyEntry: HistoryEntry): RecognizedHistoryEntry = CorrectionState.RecognizedHistoryEntry(historyEntry)

    /**
     * Gets the state for the underlying history entry (if any) with the given [breeds] chosen.
     */
    fun withChosenBreeds(breeds: List<KnownBreedAsOrdinary>): CorrectionState = create(historyEntry, breeds)


    /**
     * Used if breeds were chosen without a history entry being involved
     */
    data class ManualBreeds(val manualBreed: List<KnownBreedAsOrdinary>): CorrectionState() {
        // Manual selections have no entry to compare with, so they are never recognized.
        override val breeds: List<KnownBreedAsOrdinary>
            get() = manualBreed

        override val isRecognized: Boolean
            get() = false
    }

    /**
     * Used if the user never changed the recognised breeds (and gave no feedback yet)
     */
    data class RecognizedHistoryEntry(override val historyEntry: HistoryEntry): CorrectionState() {
        /**
         * These breeds are read from the entry's recognized keys, not from any chosen list.
         */
        override val breeds: List<KnownBreedAsOrdinary>
            get() = historyEntry.getBreedKeys()

        override val isRecognized: Boolean
            get() = true
    }


    /**
     * Used if the user never changed the breeds (but already gave feedback)
     */
    data class RecognizedHistoryEntryWithFeedback(override val historyEntry: HistoryEntry): CorrectionState() {
        override val breeds: List<KnownBreedAsOrdinary>
            get() = historyEntry.getFeedbackBreedKeys()

        /**
         * Unchanged breeds with feedback still report false; only RecognizedHistoryEntry reports
         * true.
         */
        override val isRecognized: Boolean
            get() = false

        override val canSubmitFeedback: Boolean
            get() = true

        /**
         * Only the two states with feedback override this to false; every other state keeps the
         * default true.
         */
        override val isFinal: Boolean
            get() = false
    }

    /**
     * Used if the user hasn't given feedback yet but already changed the breed
     * Note: Requires that the user changed it, and it's not equal to the current breeds of the entry
     */
    data class CorrectedHistoryEntry(override val historyEntry: HistoryEntry, private val aliveBreeds: List<KnownBreedAsOrdinary>): CorrectionState() {
        /**
         * The chosen list is part of data-class equality, so two states for the same entry with
         * different breeds are not equal.
         */
        override val breeds: List<KnownBreedAsOrdinary>
            get() = aliveBreeds

        override val isRecognized: Boolean
            get() = false
    }

    /**
     * Used if the user already gave feedback and changed the breed
     * Note: Requires that the user changed it, and it's not equal to the current breeds of the entry
     */
    data class CorrectedHistoryEntryWithFeedback(override val historyEntry: HistoryEntry, private val aliveBreeds: List<KnownBreedAsOrdinary>): CorrectionState() {
        override val breeds: List<KnownBreedAsOrdinary>
            get() = aliveBreeds

        override val isRecognized: Boolean
            get() = false

        override val isFinal: Boolean
            get() = false
    }
}
