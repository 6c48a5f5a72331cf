/*
 * Converts scan-result feedback between the shared `Feedback` variants (unknown, true, false), the
 * app-side `AppResultFeedback` and `AppUserFeedback` classes, and the Firestore
 * `HistoryEntryProperties.Feedback` record. Writing goes through
 * `asDBHistoryEntryPropertyFeedback`, which stores the variant as one of the strings "correct",
 * "neutral" or "false". Reading goes through `asResultFeedbackVariant`, which maps those same
 * strings back. The app side links to a variant through `feedbackVariant` and back through
 * `asAppResultFeedback`, which needs a `HistoryEntry`. Breed maps are keyed by Int on the variant,
 * by String in Firestore, and kept as ordered lists on the app side.
 */
package com.quarinex.scanner.persisting.firestore.extensions

import feedback.AppResultFeedback
import feedback.AppUserFeedback
import feedback.BreedFeedback
import feedback.CorrectAppResultFeedback
import feedback.NeutralAppResultFeedback
import app.user.AuthUser
import app.breed.ExtendedBreed
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.history.HistoryStore
import com.quarinex.scanner.persisting.database.entities.ResultFeedback
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase
import com.quarinex.scanner.persisting.firestore.dbobjects.HistoryEntryProperties
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.tag
import app.feedback.Feedback
import app.feedback.UserFeedback
import app.feedback.breedByKey

/**
 * Only `FalseFeedback` carries breeds; its map values become a list in the map's iteration order,
 * and null values are dropped.
 */
fun Feedback.asAppResultFeedback(historyEntry: HistoryEntry): AppResultFeedback? = when (this) {
    is Feedback.UnknownFeedback -> NeutralAppResultFeedback(historyEntry)
    is Feedback.TrueFeedback -> CorrectAppResultFeedback(historyEntry)
    is Feedback.FalseFeedback -> BreedFeedback(
        historyEntry,
        realBreeds.asList(),
        uploadImage,
        generatedByPost,
    )
}

fun UserFeedback.asAppUserFeedback(screenshotUri: String?): AppUserFeedback {
    return AppUserFeedback(
        feedbackText,
        userLanguageIso,
        rating,
        replayToMailAddress,
        screenshotUri,
        subjectKey
    )
}

/**
 * The stored strings must match the ones `asResultFeedbackVariant` accepts, or the entry reads
 * back as null. Null breeds are dropped and Int keys become strings, so {0:"a", 1:null} is stored
 * as {"0":"a"}.
 */
fun Feedback.asDBHistoryEntryPropertyFeedback(): HistoryEntryProperties.Feedback {
    return when (this) {
        is Feedback.TrueFeedback -> HistoryEntryProperties.Feedback(
            resultFeedback = "correct"
        )
        is Feedback.UnknownFeedback -> HistoryEntryProperties.Feedback(
            resultFeedback = "neutral"
        )
        is Feedback.FalseFeedback -> HistoryEntryProperties.Feedback(
            resultFeedback = "false",
            allRealBreedsSupported = allRealBreedsSupported,
            appVersionCode = appVersionCode,
            matchingScore = matchingScore,
            realBreeds = realBreeds.entries.mapNotNull { (key, breed) -> breed?.let { key.toString() to it } }.toMap(),
            uploadImage = uploadImage,
            generatedByPost = generatedByPost,
        )
    }
}

fun AppUserFeedback.asDBUserFeedback(): UserFeedback {
    return UserFeedback(
        feedbackText = feedbackText,
        userLanguageIso = userLanguageIso,
        rating = rating,
        replayToMailAddress = replyMailAddress,
        subjectKey = subjectKey
    )
}

/**
 * Keys are discarded, null values are removed, and each remaining value is resolved with
 * `breedByKey`.
 */
private fun Map<Int, String?>.asList(): ArrayList<ExtendedBreed> {
    return ArrayList(values.filterNotNull().map { it.breedByKey() })
}

fun AppResultFeedback.asResultFeedback(db: FirestoreDatabase): ResultFeedback {
    return OwnResultFeedback(this, db)
}

/**
 * Any other string yields null. Missing false-feedback fields default to false, 0, 0.0 or an empty
 * map. Stored keys are discarded and the values are renumbered from 0 in iteration order, so
 * {"0":"a", "2":"b"} becomes {0:"a", 1:"b"}.
 */
fun HistoryEntryProperties.Feedback.asResultFeedbackVariant(): Feedback? {
    return when (resultFeedback) {
        "false" -> Feedback.FalseFeedback(
            allRealBreedsSupported = allRealBreedsSupported ?: false,
            appVersionCode = appVersionCode ?: 0,
            matchingScore = matchingScore ?: 0.0,
            realBreeds = realBreeds?.values?.withIndex()?.associate { it.index to it.value } ?: mapOf(),
            uploadImage = uploadImage ?: false,
            generatedByPost = generatedByPost ?: false
        )
        "correct" -> Feedback.TrueFeedback
        "neutral" -> Feedback.UnknownFeedback
        else -> null
    }
}

/**
 * Breeds are indexed from 0 in list order. Any `AppResultFeedback` subtype other than these three
 * yields null.
 */
fun AppResultFeedback.feedbackVariant(): Feedback? = when (this) {
    is NeutralAppResultFeedback -> Feedback.UnknownFeedback
    is CorrectAppResultFeedback -> Feedback.TrueFeedback
    is BreedFeedback -> Feedback.FalseFeedback(
        allRealBreedsSupported = allRealBreedsSupported,
        appVersionCode = appVersionCode,
        matchingScore = matchingScore,
        realBreeds = breeds.map { it.key }.withIndex().associate { it.index to it.value },
        uploadImage = uploadImage,
        generatedByPost = generatedByPost
    )
    else -> null
}

/**
 * For example, a `TrueFeedback` gives "feedback_result_correct".
 */
fun Feedback.getCorrectnessString() = "feedback_result_" + when (this) {
    is Feedback.FalseFeedback -> "false"
    is Feedback.UnknownFeedback -> "neutral"
    is Feedback.TrueFeedback -> "correct"
}

/**
 * Returns the corresponding [AppResultFeedback] for this database feedback entity.
 * Returns null if the database entry no longer correspond to a result from the
 * current user
 */
fun ResultFeedback.asAppResultFeedback(): AppResultFeedback? {
    // Without a signed-in user there is no own history to match against.
    val user = AuthUser.getCurrentUser() ?: return null
    // Only an explicit mismatch rejects the entry. If the entry or its user is null, the
    // comparison is null rather than false, so the lookup continues.
    if (historyEntry?.user?.resolvesTo(user) == false) return null
    // The local history entry is matched by exact timestamp equality, and the first match wins.
    val entry = HistoryStore.getInstance().getAllEntries()
        .find { it.timestamp == historyEntry?.timestamp }
    if (entry != null) {
        return variant.asAppResultFeedback(entry)
    } else {
        Logger.warning(tag(), "Unable to find own history entry in HistoryManager")
    }
    return null
}
val ResultFeedback.correctnessString get() = variant.getCorrectnessString()
