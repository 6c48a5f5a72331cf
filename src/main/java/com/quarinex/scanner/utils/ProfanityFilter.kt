package com.quarinex.scanner.utils

/**
 * Finds and masks profane words (those [TextFilter] finds inappropriate) in post and comment
 * texts, for users who turned the filter on.
 */
object ProfanityFilter {

    private val wordPattern = Regex("\\p{L}+")

    fun containsProfanity(text: String): Boolean = TextFilter.instance.isInappropriate(text)

    /** The text with each letter of each profane word replaced by '*'. */
    fun censor(text: String): String =
        wordPattern.replace(text) { match ->
            if (TextFilter.instance.isInappropriate(match.value)) "*".repeat(match.value.length) else match.value
        }
}
