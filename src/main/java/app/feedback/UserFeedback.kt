package app.feedback

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * @param feedbackText The text of the feedback.
 * @param rating The rating given by the user, if any.
 * @param replayToMailAddress The mail address to reply to to get an answer to the feedback.
 * @param subjectKey The key of the subject of the feedback.
 */
@Parcelize
data class UserFeedback(
    val feedbackText: String,
    val userLanguageIso: String,
    val rating: Float?,
    val replayToMailAddress: String?,
    val subjectKey: String,  // The key of the subject of the feedback
): Parcelable
