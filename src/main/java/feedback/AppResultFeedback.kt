package feedback

import app.breed.BreedRepository
import app.breed.ExtendedBreed
import com.quarinex.scanner.ai.siwalu.OfflineClassifier
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.history.HistoryStore
import com.quarinex.scanner.persisting.persistable.ResultFeedbackStore
import com.quarinex.scanner.utils.AppVersionProvider
import requests.PendingRequest
import java.io.Serializable
import java.util.UUID

/**
 * The user's verdict on the result of one scan. It is kept on the device ([persist]) until it has
 * been sent to the server's resultFeedback collection. Only the scan's timestamp is stored with
 * it; the scan itself is found again in the local history.
 */
abstract class AppResultFeedback(historyEntry: HistoryEntry) : PendingRequest, Serializable {

    val id: String = UUID.randomUUID().toString()
    val historyEntryTimestamp: Long = historyEntry.timestamp

    @Transient
    private var entry: HistoryEntry? = historyEntry

    val historyEntry: HistoryEntry
        get() = entry ?: HistoryStore.getInstance().getEntry(historyEntryTimestamp).also { entry = it }

    /** The classification result the feedback is about. */
    val result get() = historyEntry.result

    /** "correct", "neutral" or "false". */
    protected abstract val correctness: String

    /** The analytics event for this kind of feedback, e.g. "feedback_result_correct". */
    val eventName: String get() = "feedback_result_$correctness"

    protected open fun fields(): Map<String, Any?> = mapOf(
        "correctness" to correctness,
        "historyEntryTimestamp" to historyEntryTimestamp,
        "bestGuessBreedKey" to result?.bestGuess?.breed?.key,
    )

    /** Keeps this feedback on the device until it has been sent. */
    fun persist() {
        ResultFeedbackStore.getInstance().save(id, this)
    }

    override fun send() {
        sendFeedbackDocument("resultFeedback", id, fields())
        ResultFeedbackStore.getInstance().remove(id)
    }

    private companion object {
        private const val serialVersionUID = 1L
    }
}

/** The result was right. */
class CorrectAppResultFeedback(historyEntry: HistoryEntry) : AppResultFeedback(historyEntry) {
    override val correctness get() = "correct"
}

/** The user could not tell whether the result was right. */
class NeutralAppResultFeedback(historyEntry: HistoryEntry) : AppResultFeedback(historyEntry) {
    override val correctness get() = "neutral"
}

/**
 * The result was wrong: the animal is of [breeds].
 *
 * @param uploadImage whether the user lets the scan's image be sent with the feedback.
 * @param generatedByPost whether the feedback came from a post of the scan rather than its owner.
 */
class BreedFeedback(
    historyEntry: HistoryEntry,
    breeds: List<ExtendedBreed>,
    val uploadImage: Boolean,
    val generatedByPost: Boolean,
) : AppResultFeedback(historyEntry) {

    val breedKeys: List<String> = ArrayList(breeds.map { it.key })

    val breeds: List<ExtendedBreed> get() = breedKeys.map { BreedRepository.getInstance().getBreedByKey(it) }

    /** Whether the classifier knows every one of the breeds. */
    val allRealBreedsSupported: Boolean = breeds.all { OfflineClassifier.isSupportedBreed(it) }

    val appVersionCode: Int = AppVersionProvider.getInstance().getBuildNumber()

    /** The confidence the result gave to the user's breeds, summed (0 when it saw none of them). */
    val matchingScore: Double = historyEntry.result?.recognitions
        ?.filter { it.breed.key in breedKeys }
        ?.sumOf { it.confidence.toDouble() } ?: 0.0

    override val correctness get() = "false"

    /** The result as the user corrected it: the user's breeds. */
    fun correctedRecognition(): List<ExtendedBreed> = breeds

    override fun fields() = super.fields() + mapOf(
        "breedKeys" to breedKeys,
        "allRealBreedsSupported" to allRealBreedsSupported,
        "appVersionCode" to appVersionCode,
        "matchingScore" to matchingScore,
        "uploadImage" to uploadImage,
        "generatedByPost" to generatedByPost,
    )
}
