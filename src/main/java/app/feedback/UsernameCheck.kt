/*
 * Wraps a username check result: either the name is already taken, or a local rule result. Each
 * case exposes a validity flag and a user-facing message, and invalid checks convert to an
 * InvalidUsernameChoice.
 */
package app.feedback

import com.quarinex.scanner.R
import com.quarinex.scanner.persisting.database.InvalidUsernameChoice
import com.quarinex.scanner.utils.StringResources

sealed class UsernameCheck {
    abstract val isValid: Boolean
    abstract val message: String

    /**
     * Valid checks give null here.
     */
    fun toInvalidChoice(): InvalidUsernameChoice? =
        if (isValid) null else InvalidUsernameChoice(this)

    data class UsernameAlreadyExists(val username: String) : UsernameCheck() {
        override val isValid: Boolean
            get() = false
        override val message: String
            get() = StringResources.getString(R.string.username_is_already_taken, null, username)
    }

    /**
     * Both validity and message come straight from the wrapped result, so a TooLong result stays
     * invalid here too.
     */
    data class LocalValidationCheck(val result: ValidationResult) : UsernameCheck() {
        override val isValid: Boolean
            get() = result.isValid
        override val message: String
            get() = result.message
    }

    companion object {
        fun createValid(): UsernameCheck = LocalValidationCheck(ValidationResult.Valid)
    }
}
