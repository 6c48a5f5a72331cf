package com.quarinex.scanner.utils

/**
 * Finds inappropriate words in the texts users write (posts and comments).
 */
class TextFilter private constructor(private val inappropriateWords: Set<String>) {

    /** Whether one of the words of [text] (in any case) is an inappropriate one. */
    fun isInappropriate(text: String): Boolean =
        WORD.findAll(text.lowercase()).any { it.value in inappropriateWords }

    companion object {
        private val WORD = Regex("\\p{L}+")

        @JvmStatic
        val instance = TextFilter(
            setOf(
                "fuck", "fucking", "fucker", "shit", "bitch", "cunt", "asshole", "bastard",
                "whore", "slut", "dick", "pussy", "motherfucker"
            )
        )
    }
}
