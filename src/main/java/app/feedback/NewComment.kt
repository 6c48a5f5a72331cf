package app.feedback

import B4.DocumentKey
import config.AppConstants
import com.quarinex.scanner.persisting.database.entities.Validateable

data class NewComment(
    val text: String,
    val gps: DocumentKey?
) : Validateable {

    /**
     * Checks only the text against the post requirements; empty text fails, and gps is not
     * checked.
     */
    fun validateText() = TextValidator.validate(
        AppConstants.POST_VALIDATION_REQUIREMENTS,
        text,
        acceptEmptyText = false
    )
}
