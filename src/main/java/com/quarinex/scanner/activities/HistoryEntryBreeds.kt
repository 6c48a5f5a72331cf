package com.quarinex.scanner.activities

import com.quarinex.scanner.history.HistoryEntry
import feedback.BreedFeedback

/**
 * The breed keys originally predicted by the AI.
 */
fun HistoryEntry.getBreedKeys(): List<String> =
    breedKeysFromResult()

/**
 * The breed keys of the user's [BreedFeedback], or the keys originally predicted by the AI when
 * the entry has no such feedback.
 */
fun HistoryEntry.getFeedbackBreedKeys(): List<String> =
    (resultFeedback as? BreedFeedback)?.breeds?.map { it.key } ?: breedKeysFromResult()

/**
 * The breed keys originally predicted by the AI, or an empty list when there is no result or it
 * recognized nothing.
 */
private fun HistoryEntry.breedKeysFromResult(): List<String> =
    result?.let {
        // A result marked isNothing yields no keys, even when it carries recognitions. Otherwise
        // keys follow the recognitions' order, duplicates included.
        if (it.isNothing) emptyList()
        else it.recognitions.map { rec -> rec.breedKey }
    } ?: emptyList()
