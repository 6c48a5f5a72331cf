package app.feedback

import com.quarinex.scanner.R
import com.quarinex.scanner.utils.StringResources

sealed class ValidationResult {
    abstract val isValid: Boolean
    abstract val message: String

    /**
     * Represents a username that passed all checks.
     */
    object Valid : ValidationResult() {
        override val isValid: Boolean
            get() = true
        /**
         * The message is looked up on every access rather than stored.
         */
        override val message: String
            get() = StringResources.getString(R.string.valid_username)
    }

    /**
     * Represents a generic invalid username, e.g. one with leading or trailing whitespace.
     *
     * @see [Valid]
     */
    object Invalid : ValidationResult() {
        override val isValid: Boolean
            get() = false
        override val message: String
            get() = StringResources.getString(R.string.invalid_username)
    }

    /**
     * Represents a username that matches the forbidden pattern of the validation.
     *
     * @see [Valid]
     * @see [Invalid]
     */
    object Empty : ValidationResult() {
        override val isValid: Boolean
            get() = false
        override val message: String
            get() = StringResources.getString(R.string.username_has_incorrect_symbols)
    }

    /**
     * Represents the case where the maximal username length was exceeded.
     *
     * @see [Valid]
     * @see [Invalid]
     * @see [Empty]
     * @see [TooShort]
     */
    data class TooLong(var used: Int, var allowed: Int) : ValidationResult() {
        /**
         * Because used and allowed are var, equality and hashCode follow their current values.
         */
        override val isValid: Boolean
            get() = false
        override val message: String
            get() = StringResources.getString(R.string.username_too_long) + ' ' +
                    StringResources.getString(R.string.maximum_number_of_characters_allowed, null, allowed, used)
    }

    /**
     * Represents the case where the minimal username length was subceeded.
     *
     * @see [Valid]
     * @see [Invalid]
     * @see [Empty]
     * @see [TooLong]
     */
    data class TooShort(var used: Int, var allowed: Int) : ValidationResult() {
        override val isValid: Boolean
            get() = false
        override val message: String
            get() = StringResources.getString(R.string.username_too_short) + ' ' +
                    StringResources.getString(R.string.minimum_number_of_characters_required, null, allowed, used)
    }
}
