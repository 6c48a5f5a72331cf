package app.feedback

import com.quarinex.scanner.R
import com.quarinex.scanner.utils.TextFilter
import com.quarinex.scanner.utils.toLocalizedString
import config.AppConstants

/**
 * Validates a text with the given text limitations.
 * An empty text is only allowed if [allowEmpty] is set.
 */
fun AppConstants.TextLimits.validate(text: String, allowEmpty: Boolean): PostValidation? {
    // Checks run in order: empty, length, line count, blank lines, word filter. The first failure
    // wins.
    return checkText(this, text, allowEmpty)
}

/**
 * Validates the given text with the given text limitations.
 *
 * @param text The text to be validated.
 * @return A [PostValidation] instance representing the result of the validation.
 */
private fun checkText(
        textLimits: AppConstants.TextLimits,
        text: String,
        allowEmpty: Boolean
): PostValidation? { // Check for empty text
    if (!allowEmpty && text.isEmpty()) {
        return PostValidation.InvalidData("No empty text is allowed")
    }

    // If text is empty, return valid post
    if (allowEmpty && text.isEmpty()) {
        // An empty text returns here, before the word filter ever runs.
        return PostValidation.ValidPost
    }

    // Check if text is too long
    val maxTextLength = textLimits.maxLength?.toInt()

    // length counts UTF-16 chars, so one emoji can count as 2.
    if (maxTextLength != null && text.length > maxTextLength) {
        // Text is too long
        val debugMessage = String.format(
                "%d/%d characters -> to long",
                text.length,
                maxTextLength
        )
        // Arguments fill the resource placeholders in this order: limit first, then actual count.
        val userMessage = R.string.feedback_feed_post_creation_validation_post_text_too_long.toLocalizedString(
                null,
                maxTextLength,
                text.length
        )
        return PostValidation.InvalidData(debugMessage, userMessage)
    }

    // Check for too many line breaks
    val maxLines = textLimits.maxLineBreaks?.toInt()
    if (maxLines != null) {
        // This counts lines, not breaks. "a\nb" has one break and gives 2 lines, and 2 is what
        // gets compared with maxLineBreaks.
        val lines = text.lines()
        val lineCount = lines.size
        if (lineCount > maxLines) {
            // Text has too much line breaks
            val debugMessage = String.format(
                    "%d/%d line breaks -> to much",
                    lineCount,
                    maxLines
            )
            val userMessage = R.string.feedback_feed_post_creation_validation_post_text_too_much_line_breaks.toLocalizedString(
                    null,
                    maxLines,
                    lineCount
            )
            return PostValidation.InvalidData(debugMessage, userMessage)
        }
    }

    // Check for too many empty lines
    val maxConsecutiveLineBreaks = textLimits.maxEmptyLines?.toInt()
    if (maxConsecutiveLineBreaks != null) {
        // Whitespace-only lines count as empty once trimmed.
        val lines = text.lines().map { it.trim() }
        // Counts every empty line anywhere, adjacent or not. "a\n\nb\n" gives 2, because the
        // trailing break yields an empty last line.
        val consecutiveLineBreaks = lines.filter { it.isEmpty() }.size
        if (consecutiveLineBreaks > maxConsecutiveLineBreaks) {
            // Text has too many empty lines
            val debugMessage = String.format(
                    "%d/%d empty lines -> to much",
                    consecutiveLineBreaks,
                    maxConsecutiveLineBreaks
            )
            val userMessage = R.string.feedback_feed_post_creation_validation_post_text_too_much_consecutive_line_breaks.toLocalizedString(
                    null,
                    maxConsecutiveLineBreaks,
                    consecutiveLineBreaks
            )
            return PostValidation.InvalidData(debugMessage, userMessage)
        }
    }

    // check if text has inappropriate words
    if (TextFilter.instance.isInappropriate(text)) {
        val userMessage = R.string.feedback_feed_post_creation_validation_post_text_has_inappropriate_words.toLocalizedString(null)
        return PostValidation.InvalidData(
                "Text contains inappropriate content",
                userMessage
        )
    }
    return PostValidation.ValidPost
}
