/*
 * Checks the exact accuracy summary text from ClassifierStats.
 */
package com.quarinex.scanner.ai.siwalu

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

/** The classifier's accuracy summary from the stats asset. */
@RunWith(RobolectricTestRunner::class)
class ClassifierStatsTest {
    /**
     * Saved when the test instance is created and restored after each test, so the English locale
     * set below does not leak into later tests.
     */
    private val savedLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(savedLocale)

    @Test
    fun summarizesTheStatsAsset() {
        // Under English, the percentages format with a dot, as in 97.0%.
        Locale.setDefault(Locale.ENGLISH)
        assertEquals(
            "The classifier learned from 21600 images of 12 breeds. On 2400 test images it had the right breed among " +
                "its five best guesses in 97.0% and as its best guess in 85.0% of the cases.",
            ClassifierStats.getSummary()
        )
    }
}
