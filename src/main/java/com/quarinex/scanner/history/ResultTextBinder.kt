package com.quarinex.scanner.history

import android.view.View
import android.widget.TextView
import com.quarinex.scanner.ai.siwalu.ClassificationResultFiltered
import com.quarinex.scanner.ai.siwalu.ResultTextBuilder

/**
 * Shared helper for binding the texts of a classification result to text views.
 */
object ResultTextBinder {

    /** Binds the description text; hides the view when there is none. */
    fun bindDescription(descriptionView: TextView, filteredResult: ClassificationResultFiltered) {
        // A null text means there is no description, and the view is then hidden instead of being
        // bound.
        val text = ResultTextBuilder.describeFilteredResult(filteredResult)
        if (text != null) {
            descriptionView.text = text
            descriptionView.visibility = View.VISIBLE
        } else {
            descriptionView.visibility = View.GONE
        }
    }

    /** Binds the "other breeds" text; hides the view when there is none. */
    fun bindOtherBreeds(otherBreedsView: TextView, filteredResult: ClassificationResultFiltered) {
        val text = ResultTextBuilder.describeFilteredOtherBreeds(filteredResult)
        if (text != null) {
            otherBreedsView.text = text
            // Visibility is set explicitly so that a view hidden by an earlier bind shows again
            // once text exists.
            otherBreedsView.visibility = View.VISIBLE
        } else {
            otherBreedsView.visibility = View.GONE
        }
    }

    /** Binds the confidence of the best guess, e.g. "(87.3%)". */
    fun bindConfidence(confidenceView: TextView, filteredResult: ClassificationResultFiltered) {
        confidenceView.text = filteredResult.bestGuess.confidenceString.trim()
        confidenceView.visibility = View.VISIBLE
    }

    /** Binds the result title. */
    fun bindTitle(titleView: TextView, filteredResult: ClassificationResultFiltered) {
        // The title is always bound, and this view's visibility is never changed here.
        titleView.text = ResultTextBuilder.getFilteredResultTitle(filteredResult)
    }
}
