package com.quarinex.scanner.ai.siwalu

import config.AppInfo

/** The confidence from which the best of several breeds is the major one of the result. */
const val MAJOR_BREED_MIN_CONFIDENCE = 0.5

/**
 * The category of [result], whose recognitions are in display order (best guess first):
 * - none, or the "nothing" class first: [BreedResultCategory.OW_NOTHING];
 * - a human first: [BreedResultCategory.OW_HUMAN_WITH_SIMILAR_CW] when a breed follows, else OW_MISC;
 * - another open-world class first: [BreedResultCategory.OW_OTHER_FLAVOR] when it is the animal of a
 *   flavor of the app family, else [BreedResultCategory.OW_MISC];
 * - a breed alone: [BreedResultCategory.CW_PURE_BREED_EXACTLY];
 * - several breeds: [BreedResultCategory.CW_PURE_BREED_ALMOST] when the first reaches
 *   [MAJOR_BREED_MIN_CONFIDENCE], else [BreedResultCategory.CW_MIXED_BREED_WITHOUT_MAJOR].
 */
fun resultTypeFromSortedBreeds(result: ClassificationResult): BreedResultCategory {
    val best = result.bestGuess ?: return BreedResultCategory.OW_NOTHING
    return when {
        best.isNothing -> BreedResultCategory.OW_NOTHING
        best.isHuman -> if (result.mostSimilarClosedWorldForHuman != null) BreedResultCategory.OW_HUMAN_WITH_SIMILAR_CW else BreedResultCategory.OW_MISC
        best.isOpenWorldClass -> if (AppInfo.flavorFor(best.breed) != null) BreedResultCategory.OW_OTHER_FLAVOR else BreedResultCategory.OW_MISC
        result.numberOfRecognitions == 1 -> BreedResultCategory.CW_PURE_BREED_EXACTLY
        best.confidence >= MAJOR_BREED_MIN_CONFIDENCE -> BreedResultCategory.CW_PURE_BREED_ALMOST
        else -> BreedResultCategory.CW_MIXED_BREED_WITHOUT_MAJOR
    }
}
