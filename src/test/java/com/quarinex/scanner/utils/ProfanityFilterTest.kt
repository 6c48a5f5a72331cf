package com.quarinex.scanner.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Posts and comments of users who turned the filter on show profane words masked. */
class ProfanityFilterTest {
    @Test
    fun profaneWordsAreMaskedWholeAndInAnyCase() {
        assertEquals("What a **** day, Shitake!", ProfanityFilter.censor("What a SHIT day, Shitake!"))
        assertFalse(ProfanityFilter.containsProfanity("A lovely persian cat"))
    }
}
