package app.feedback

import com.quarinex.scanner.ai.siwalu.BreedResultCategory
import com.quarinex.scanner.ai.siwalu.ClassificationRecognition
import com.quarinex.scanner.ai.siwalu.ClassificationResultFiltered
import com.quarinex.scanner.persisting.database.entities.RecognitionResultList

/**
 * The category of a recognition list, by the same rule as a classifier's result
 * ([com.quarinex.scanner.ai.siwalu.resultTypeFromSortedBreeds]) applied to the list sorted by
 * confidence; no list, an empty one or a "nothing" one is [BreedResultCategory.OW_NOTHING].
 */
object ResultTypeResolver {

    @JvmStatic
    fun resolveResultType(result: RecognitionResultList?): BreedResultCategory {
        if (result == null || result.isEmpty() || result.isNothing() != null) return BreedResultCategory.OW_NOTHING
        return ClassificationResultFiltered(ArrayList(result.sortedByConfidence().map {
            ClassificationRecognition(it.breedKey, it.confidence)
        })).type
    }
}
