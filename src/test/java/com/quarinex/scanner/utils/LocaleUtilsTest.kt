/*
 * Checks that English switches between a and an to fit the following word, while German text is
 * returned unchanged.
 */
package com.quarinex.scanner.utils

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

/** The article rule that the result headlines and texts (ResultTextBuilder) rest on. */
class LocaleUtilsTest {
    /**
     * Captured at construction and restored after each test, because the tests change the JVM-wide
     * default locale.
     */
    private val saved = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(saved)

    @Test
    fun englishArticleFollowsTheBreedName() {
        Locale.setDefault(Locale.ENGLISH)
        assertEquals("This is an Afghan Hound", LocaleUtils.connectWords("This is a", "Afghan Hound"))
        // connectWordsInline corrects the article inside a whole sentence: an before Pug becomes
        // a, and a capital A before Akita becomes An.
        assertEquals("Looks 80% like a Pug.", LocaleUtils.connectWordsInline("Looks 80% like an Pug.", "Pug"))
        assertEquals("An Akita (91%) it is", LocaleUtils.connectWordsInline("A Akita (91%) it is", "Akita (91%)"))
    }

    @Test
    fun otherLanguagesKeepTheText() {
        Locale.setDefault(Locale.GERMAN)
        assertEquals("Das ist ein Akita", LocaleUtils.connectWords("Das ist ein", "Akita"))
    }
}
