/*
 * Recognition list that delegates every List call to the wrapped list; each filter method returns
 * a new wrapper over a filtered copy and leaves this one unchanged.
 */
package app.entity.wrapper

import com.quarinex.scanner.persisting.database.entities.ClassificationRecognition
import com.quarinex.scanner.persisting.database.entities.RecognitionResultList
import kotlinx.parcelize.Parcelize

@Parcelize
internal class ReadOnlyRecognitionList(private val list: List<ClassificationRecognition>) : List<ClassificationRecognition> by list, RecognitionResultList {

    override fun closedWorld(): RecognitionResultList {
        return ReadOnlyRecognitionList(filter { it.isClosedWorldClass })
    }

    override fun nonHuman(): RecognitionResultList {
        return ReadOnlyRecognitionList(filter { !it.isHuman })
    }
}
