package com.quarinex.scanner.persisting.database.entities

import android.os.Parcelable
import app.breed.BreedRepository
import app.breed.ExtendedBreed
import app.feedback.ResultTypeResolver
import com.quarinex.scanner.ai.siwalu.BreedResultCategory
import java.util.Locale

/**
 * One breed of a result with the confidence (between 0 and 1) that the image shows it.
 */
interface ClassificationRecognition : Parcelable {
    val breedKey: String
    val confidence: Double

    fun breed(): ExtendedBreed = BreedRepository.getInstance().getBreedByKey(breedKey)
    val title: String get() = breed().displayName
    val isHuman: Boolean get() = breedKey == "human_being"
    val isClosedWorldClass: Boolean get() = breed().isClosedWorldClass

    /** E.g. "87.3%". */
    val confidenceStringBasic: String get() = String.format(Locale.getDefault(), "%.1f%%", confidence * 100)
    /** E.g. "(87.3%)". */
    val confidenceStringInParenthesis: String get() = "($confidenceStringBasic)"
    /** E.g. "Persian (87.3%)". */
    val confidenceStringExtended: String get() = "$title $confidenceStringInParenthesis"
}

/**
 * The breeds of a result.
 */
interface RecognitionResultList : List<ClassificationRecognition>, Parcelable {
    /** Only the breeds of the closed world (the breeds of this flavor). */
    fun closedWorld(): RecognitionResultList
    /** Only the breeds that are not human. */
    fun nonHuman(): RecognitionResultList

    fun sortedByConfidence(): List<ClassificationRecognition> = sortedByDescending { it.confidence }
    fun bestGuess(): ClassificationRecognition = sortedByConfidence().first()
    /** The "nothing" recognition when nothing was found, otherwise null. */
    fun isNothing(): ClassificationRecognition? = bestGuess().takeIf { it.breedKey == "nothing" }
    /** The closed-world breed a human looks most alike. */
    fun mostSimilarClosedWorldForHuman(): ClassificationRecognition = closedWorld().bestGuess()
    fun mostSimilarClosedWorldForHumanOrBestGuess(): ClassificationRecognition =
        if (bestGuess().isHuman) mostSimilarClosedWorldForHuman() else bestGuess()
    fun resultType(): BreedResultCategory = ResultTypeResolver.resolveResultType(this)
}
