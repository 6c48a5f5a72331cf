package feedback

import com.quarinex.scanner.persisting.persistable.UserFeedbackStore
import com.quarinex.scanner.services.LazyPendingRequestSenderService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import requests.PendingRequest
import java.io.Serializable
import java.util.UUID

/**
 * A message from the user to the developers (contact form, or a note added to a result feedback).
 * It is kept on the device ([persist]) until it has been sent to the server's userFeedback
 * collection.
 *
 * @param resultFeedbackId the id of the [AppResultFeedback] this message belongs to, if any.
 */
class AppUserFeedback(
    val feedbackText: String,
    val userLanguageIso: String,
    val rating: Float?,
    val replyMailAddress: String?,
    val resultFeedbackId: String?,
    val subjectKey: String,
) : PendingRequest, Serializable {

    val id: String = UUID.randomUUID().toString()
    val timestamp: Long = System.currentTimeMillis()

    /** Keeps this feedback on the device until it has been sent. */
    fun persist() {
        UserFeedbackStore.getInstance().save(id, this)
    }

    /** Has the waiting requests, this one among them, sent in the background once online. */
    fun submit() {
        LazyPendingRequestSenderService.enqueueProcessing()
    }

    /** Sends this feedback now. */
    suspend fun sync() = withContext(Dispatchers.IO) { send() }

    override fun send() {
        sendFeedbackDocument(
            "userFeedback", id, mapOf(
                "text" to feedbackText,
                "language" to userLanguageIso,
                "rating" to rating,
                "replyMailAddress" to replyMailAddress,
                "resultFeedbackId" to resultFeedbackId,
                "subjectKey" to subjectKey,
                "timestamp" to timestamp,
            )
        )
        UserFeedbackStore.getInstance().remove(id)
    }

    private companion object {
        private const val serialVersionUID = 1L
    }
}
