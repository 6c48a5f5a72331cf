package com.quarinex.scanner.utils

import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import java.util.Locale

/**
 * Finds and masks profane words (the list of the string array `profanity_words`) in post and
 * comment texts. Words are matched whole and regardless of case.
 */
object ProfanityFilter {

    private val words: Set<String> by lazy {
        MainApp.getAppContext().resources.getStringArray(R.array.profanity_words)
            .map { it.lowercase(Locale.ROOT) }.toSet()
    }

    private val wordPattern = Regex("\\p{L}+")

    fun containsProfanity(text: String): Boolean =
        wordPattern.findAll(text).any { it.value.lowercase(Locale.ROOT) in words }

    /** The text with each letter of each profane word replaced by '*'. */
    fun censor(text: String): String =
        wordPattern.replace(text) { match ->
            if (match.value.lowercase(Locale.ROOT) in words) "*".repeat(match.value.length) else match.value
        }
}
