/*
 * Copies the offline model files into place and builds an OfflineClassifier from the app's assets
 * and two 299-input model specs. It then classifies three entries with one instance before
 * releasing it: two entries with the same pictures and one with another picture. The checks cover
 * descending confidences, keys the classifier supports, a category matching
 * resultTypeFromSortedBreeds, repeatable results and different results for different pictures.
 */
package com.quarinex.scanner.ai.siwalu

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The images of a history entry classified offline into a filtered result with a category. */
@RunWith(RobolectricTestRunner::class)
class OfflineClassifierTest {

    @Test
    fun classifiesTheImagesOfAnEntry() {
        installOfflineData()
        val classifier = OfflineClassifier(
            RuntimeEnvironment.getApplication().assets, ModelSpec.forInputSize299(false), ModelSpec.forInputSize299(true)
        )
        val result = classifier.classifyHistoryEntry(scanOf(picture(1), picture(2)))
        val again = classifier.classifyHistoryEntry(scanOf(picture(1), picture(2)))
        val other = classifier.classifyHistoryEntry(scanOf(picture(3)))
        // Released only after all three classifications, whose results are already plain lists.
        classifier.release()

        val confidences = result.recognitions.map { it.confidence }
        assertTrue(confidences.isNotEmpty())
        assertEquals(confidences.sortedDescending(), confidences)
        assertTrue(OfflineClassifier.getSupportedBreedKeysCombinedWorld().containsAll(result.recognitions.map { it.breedKey }))
        assertEquals(resultTypeFromSortedBreeds(result), result.type)
        // Identical pictures must give identical keys and confidences from the same instance.
        assertEquals(result.keysAndConfidences(), again.keysAndConfidences())
        assertNotEquals(result.keysAndConfidences(), other.keysAndConfidences())
    }
}
