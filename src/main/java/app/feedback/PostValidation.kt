package app.feedback

import com.quarinex.scanner.persisting.database.InvalidPostChoice

/**
 * A sealed class that represents the validation of a post.
 * 
 * It is either valid ([ValidPost]) or it contains an [InvalidData] result
 * that states that invalid data was supplied.
 * 
 * @see [InvalidData]
 * @see [ValidPost]
 */
sealed class PostValidation {
    /**
     * Subtypes must keep getMessage() consistent with isValid(): a valid post has no message.
     */
    abstract fun isValid(): Boolean
    abstract fun getMessage(): String?
    open fun toInvalidChoice(): InvalidPostChoice? = if (!isValid()) InvalidPostChoice(this) else null

    /**
     * Represents the generic case of invalid post data.
     * 
     * It contains both a debug message and a localized message for you to
     * give the user feedback of what went wrong.
     * If no localized message is given, it defaults to the debug message.
     */
    data class InvalidData(private val debugMessage: String, private val localizedMessage: String) :
        PostValidation() {
        /**
         * With only a debug message, the same text also serves as the localized message.
         */
        constructor(debugMessage: String) : this(debugMessage, debugMessage)

        override fun isValid(): Boolean {
            return false
        }
        override fun getMessage(): String? {
            // Only the localized text is exposed. The debug message is kept privately but still
            // counts in data-class equality.
            return localizedMessage
        }
        /**
         * Overrides the data-class toString, so the output shows the localized message only.
         */
        override fun toString(): String = "Invalid Data: ${getMessage()}"
    }


    /**
     * Singleton that represents a valid post.
     */
    object ValidPost : PostValidation() {
        override fun isValid(): Boolean {
            return true
        }
        /**
         * A valid post has nothing to report, so null is returned.
         */
        override fun getMessage(): String? {
            return null
        }
    }
}
