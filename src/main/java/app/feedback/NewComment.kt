/*
 * Holds comment text and an optional GPS pair. validateText checks the text against shared post
 * requirements with allowEmpty false.
 */
package app.feedback

import config.AppConstants
import com.quarinex.scanner.persisting.database.entities.Validateable

data class NewComment(
    val text: String,
    val gps: Pair<Double, Double>?
) : Validateable {

    fun validateText() = AppConstants.POST_VALIDATION_REQUIREMENTS.validate(
        text,
        allowEmpty = false
    )
}
