package com.quarinex.scanner.utils

/**
 * Decides whether a text may be posted.
 */
class TextFilter private constructor() {

    /** Whether the text holds a profane word. */
    fun isInappropriate(text: String): Boolean = ProfanityFilter.containsProfanity(text)

    companion object {
        val instance = TextFilter()
    }
}
