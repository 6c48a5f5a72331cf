package com.quarinex.scanner.ai.siwalu

/**
 * The objects the detector found in one image, highest score first.
 */
class DetectionResult(recognitions: List<Classification>) {

    val recognitions: List<Classification> = recognitions.sortedByDescending { it.confidence }

    /** The object to crop the image to for classification: the best one scoring at least [MIN_SCORE]. */
    val bestForClassification: Classification?
        get() = recognitions.firstOrNull { it.confidence >= MIN_SCORE }

    /** The object to crop the preview to: the best whole body scoring at least [MIN_SCORE], else as for classification. */
    val bestForPreview: Classification?
        get() = recognitions.firstOrNull { it.confidence >= MIN_SCORE && it.label.bodyType == BodyType.FULL_BODY }
            ?: bestForClassification

    companion object {
        const val MIN_SCORE = 0.5
    }
}
