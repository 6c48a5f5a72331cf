/*
 * Feeds Classifier.combine hand-built bundles of open-world and closed-world recognitions, and
 * checks the kept keys, their order, their confidences and the category. bundle turns key and
 * confidence pairs into one image's pair of unfiltered results. A list of bundles stands for an
 * entry with several images.
 */
package com.quarinex.scanner.ai.siwalu

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of combining the open- and closed-world results of an entry's images. */
@RunWith(RobolectricTestRunner::class)
class ClassifierTest {

    private fun bundle(open: List<Pair<String, Double>>, closed: List<Pair<String, Double>>) =
        ClassificationResultBundleCombinedWorld(
            ClassificationResultUnfiltered(open.map { ClassificationRecognition(it.first, it.second) }),
            ClassificationResultUnfiltered(closed.map { ClassificationRecognition(it.first, it.second) }),
        )

    /**
     * Compares all keys in order, so the lengths must match. The confidences are then compared
     * pairwise within 1e-9.
     */
    private fun assertResult(expected: List<Pair<String, Double>>, result: ClassificationResult) {
        assertEquals(expected.map { it.first }, result.recognitions.map { it.breedKey })
        expected.zip(result.recognitions).forEach { (e, r) -> assertEquals(e.second, r.confidence, 1e-9) }
    }

    @Test
    fun theAppsAnimalListsItsBreedsAveragedOverTheImages() {
        val almost = Classifier.combine(listOf(
            bundle(listOf("cat" to 0.9, "dog" to 0.1), listOf("persian" to 0.9, "ragdoll" to 0.1, "siamese" to 0.0)),
            bundle(listOf("cat" to 0.7, "dog" to 0.3), listOf("persian" to 0.5, "ragdoll" to 0.3, "siamese" to 0.2)),
        ))
        // cat 0.8; the breeds times 0.8: persian 0.56, ragdoll 0.16, siamese 0.08 (below 0.1).
        assertResult(listOf("persian" to 0.56, "ragdoll" to 0.16), almost)
        assertEquals(BreedResultCategory.CW_PURE_BREED_ALMOST, almost.type)

        // persian 0.98 × 0.95 = 0.931 is kept. ragdoll 0.98 × 0.05 = 0.049 falls below 0.1 and is
        // dropped, which leaves a single breed.
        val pure = Classifier.combine(listOf(bundle(listOf("cat" to 0.98), listOf("persian" to 0.95, "ragdoll" to 0.05))))
        assertResult(listOf("persian" to 0.98 * 0.95), pure)
        assertEquals(BreedResultCategory.CW_PURE_BREED_EXACTLY, pure.type)

        // 0.9 × 0.4 = 0.36, 0.9 × 0.35 = 0.315 and 0.9 × 0.25 = 0.225 are all at least 0.1, so all
        // three breeds stay with none clearly ahead.
        val mixed = Classifier.combine(listOf(bundle(listOf("cat" to 0.9), listOf("persian" to 0.4, "ragdoll" to 0.35, "siamese" to 0.25))))
        assertEquals(listOf("persian", "ragdoll", "siamese"), mixed.recognitions.map { it.breedKey })
        assertEquals(BreedResultCategory.CW_MIXED_BREED_WITHOUT_MAJOR, mixed.type)
    }

    @Test
    fun aHumanIsListedBeforeTheBreedsItLooksLike() {
        val result = Classifier.combine(listOf(bundle(listOf("human_being" to 0.8, "cat" to 0.2), listOf("persian" to 0.6, "ragdoll" to 0.4))))

        // ragdoll: 0.4 * 0.2 = 0.08, below 0.1; the best breed stays as the most similar one.
        assertResult(listOf("human_being" to 0.8, "persian" to 0.12), result)
        // The human stays first at its own 0.8, and the kept breed is exposed as
        // mostSimilarClosedWorldForHuman.
        assertEquals(BreedResultCategory.OW_HUMAN_WITH_SIMILAR_CW, result.type)
        assertEquals("persian", result.mostSimilarClosedWorldForHuman.breedKey)
    }

    @Test
    fun nothingAndOtherAnimalsStandAlone() {
        // "nothing" leads the open world at 0.7, so the breeds are dropped even though persian has
        // 0.9 in the closed world.
        val nothing = Classifier.combine(listOf(bundle(listOf("nothing" to 0.7, "cat" to 0.3), listOf("persian" to 0.9))))
        assertResult(listOf("nothing" to 0.7), nothing)
        assertTrue(nothing.isNothing)
        assertEquals(BreedResultCategory.OW_NOTHING, nothing.type)

        // dog leads cat at 0.6 against 0.4, so only dog is listed and no cat breed appears.
        val dog = Classifier.combine(listOf(bundle(listOf("dog" to 0.6, "cat" to 0.4), listOf("persian" to 0.9))))
        assertResult(listOf("dog" to 0.6), dog)
        assertEquals(BreedResultCategory.OW_OTHER_FLAVOR, dog.type)
    }
}
