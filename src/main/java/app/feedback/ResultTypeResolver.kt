package app.feedback

import com.quarinex.scanner.ai.siwalu.BreedResultCategory
import com.quarinex.scanner.ai.siwalu.ClassificationRecognition
import com.quarinex.scanner.ai.siwalu.ClassificationResultFiltered
import com.quarinex.scanner.persisting.database.entities.RecognitionResultList

/**
 * The category of a stored recognition list, by the same rule as a classifier's result
 * ([com.quarinex.scanner.ai.siwalu.resultTypeFromSortedBreeds]); no list, or a "nothing" list, is
 * [BreedResultCategory.OW_NOTHING].
 */
object ResultTypeResolver {

    @JvmStatic
    fun resolveResultType(result: RecognitionResultList?): BreedResultCategory {
        if (result == null || result.isNothing() != null) return BreedResultCategory.OW_NOTHING
        return ClassificationResultFiltered(ArrayList(result.map { ClassificationRecognition(it.breedKey, it.confidence) })).type
    }
}
