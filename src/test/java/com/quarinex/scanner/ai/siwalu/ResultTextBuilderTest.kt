/*
 * Builds filtered results with result(...) and checks the English texts for each category.
 * Headlines and long texts go through toRecognitionResultList, while the describe and title
 * helpers take the filtered result directly. The locale is set to English before each test and
 * restored after it, so percentages print as 95.0%.
 */
package com.quarinex.scanner.ai.siwalu

import app.entity.wrapper.toRecognitionResultList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

/** The headline and the long result text of each result category. */
@RunWith(RobolectricTestRunner::class)
class ResultTextBuilderTest {
    private val savedLocale = Locale.getDefault()

    @Before
    fun english() = Locale.setDefault(Locale.ENGLISH)

    @After
    fun restoreLocale() = Locale.setDefault(savedLocale)

    /**
     * The safe call keeps a null headline as null, which the "nothing" case relies on.
     */
    private fun headline(result: ClassificationResultFiltered) = ResultTextBuilder.buildResultHeadline(result.toRecognitionResultList())?.toString()
    private fun longText(result: ClassificationResultFiltered) = ResultTextBuilder.buildLongResultText(result.toRecognitionResultList())?.toString()

    @Test
    fun breedResults() {
        // One breed at 0.95 is a pure breed in both texts.
        val pure = result("abyssinian" to 0.95)
        assertEquals("An Abyssinian, 95.0% sure", headline(pure))
        assertEquals("The breed is Abyssinian (95.0%).", longText(pure))

        // persian at 0.6 leads clearly, so the other two are listed as alternatives in the order
        // given.
        val almost = result("persian" to 0.6, "ragdoll" to 0.2, "siamese" to 0.15)
        assertEquals("This is most likely a Persian (60.0%). It could also be Ragdoll (20.0%) or Siamese (15.0%).", longText(almost))
        assertEquals("Also possible: Ragdoll (20.0%), Siamese (15.0%)", ResultTextBuilder.describeFilteredOtherBreeds(almost))

        // Two close breeds (0.4 and 0.35) are read as a mix.
        val mixed = result("persian" to 0.4, "ragdoll" to 0.35)
        assertEquals("A mixed breed", headline(mixed))
        assertEquals("Mixed breed", ResultTextBuilder.getFilteredResultTitle(mixed))
        assertEquals("This seems to be a mix of Persian (40.0%) and Ragdoll (35.0%).", longText(mixed))
    }

    @Test
    fun openWorldResults() {
        // A human first, then the breed it looks most like. The headline shows the breed's
        // confidence, and the description shows the human's.
        val human = result("human_being" to 0.8, "persian" to 0.12)
        assertEquals("A human, most like a Persian (12.0%)", headline(human))
        assertEquals("A human (80.0% sure) who looks most like a Persian", ResultTextBuilder.describeFilteredResult(human))

        val dog = result("dog" to 0.7)
        assertEquals("This looks like a Dog.", headline(dog))
        assertEquals("This is a dog (70.0% sure). Its breed can be found with the Dog Scanner.", longText(dog))

        val nothing = result("nothing" to 0.9)
        // A "nothing" result gets no headline at all, only a title.
        assertNull(headline(nothing))
        assertEquals("No known animal found", ResultTextBuilder.getFilteredResultTitle(nothing))
    }
}
