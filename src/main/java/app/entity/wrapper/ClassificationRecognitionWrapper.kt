/*
 * Adapts a classifier recognition from the siwalu package to the database
 * ClassificationRecognition interface, reading breedKey and confidence from the wrapped object on
 * each access; the TypeParceler lets Parcelize write that wrapped object.
 */
package app.entity.wrapper

import com.quarinex.scanner.persisting.database.entities.ClassificationRecognition

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

/**
 * Exposes a classifier recognition as a database [ClassificationRecognition].
 */
@Parcelize
@TypeParceler<com.quarinex.scanner.ai.siwalu.ClassificationRecognition, ClassificationRecognitionParceler>()
internal class ClassificationRecognitionWrapper(
    private val inner: com.quarinex.scanner.ai.siwalu.ClassificationRecognition
) : ClassificationRecognition {
    override val breedKey: String get() = inner.breedKey
    override val confidence: Double get() = inner.confidence
}
