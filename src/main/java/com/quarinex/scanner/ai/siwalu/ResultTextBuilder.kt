/*
 * Turns a RecognitionResultList into display text for the UI: a short description, a longer styled
 * paragraph, a card headline, a list of the other candidates and an overall title. Each public
 * method first gets a BreedResultCategory, either from ResultTypeResolver or from the list's own
 * resultType(). It then picks a string resource and format arguments for that category; categories
 * without a branch yield an empty string or null. The styled methods fill in the format first and
 * then search the finished text for the inserted pieces, setting StyleSpans on them through
 * applyStyleSpans. The ClassificationResultFiltered overloads convert their argument with
 * toRecognitionResultList and delegate to the list versions.
 */
package com.quarinex.scanner.ai.siwalu

import android.graphics.Typeface
import android.text.Spanned
import android.text.SpannableString
import android.text.style.StyleSpan
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.persisting.database.entities.ClassificationRecognition
import com.quarinex.scanner.persisting.database.entities.RecognitionResultList
import com.quarinex.scanner.utils.LocaleUtils
import com.quarinex.scanner.utils.Logger
import app.entity.wrapper.toRecognitionResultList
import config.AppInfo
import app.feedback.ResultTypeResolver

/**
 * Constructs human-friendly texts for recognition results — headlines, highlighted
 * spans, descriptions, and multi-result summaries — for display in the UI.
 */
object ResultTextBuilder {

    /**
     * Log tag for the unsupported-result cases in buildLongResultText, which log and then throw.
     */
    private val tag = ResultTextBuilder::class.java.simpleName

    /**
     * Sets a [StyleSpan] with the given [style] on every occurrence of [s] in [string].
     */
    private fun applyStyleSpans(string: SpannableString, s: String, style: Int) {
        // indexOf with an empty pattern returns the start index itself, so without this guard the
        // loop below would never advance.
        if (s.isEmpty()) return
        // Spans do not change the characters, so indices found in this plain copy are valid
        // positions in the SpannableString.
        val stringStr = string.toString()
        var start = stringStr.indexOf(s, 0)
        while (start >= 0) {
            string.setSpan(
                StyleSpan(style),
                start,
                start + s.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The search resumes after the end of the match, so overlapping occurrences are not
            // styled: in "aaa" with s = "aa", only 0..2 gets a span.
            start = stringStr.indexOf(s, start + s.length) // next index
        }
    }

    /**
     * Creates a new SpannableString from the given [fullString] and sets every occurrence of [italicString] bold and [alsoItalicOrBoldString] bold italic.
     */
    private fun createHighlightedText(fullString: String, italicString: String?, alsoItalicOrBoldString: String?): SpannableString {
        // The first string gets BOLD and the second BOLD_ITALIC; a null or empty argument is
        // skipped, and text matching both patterns carries both spans.
        val string = SpannableString(fullString)
        if (italicString != null && italicString.isNotEmpty()) {
            applyStyleSpans(string, italicString, Typeface.BOLD)
        }
        if (alsoItalicOrBoldString != null && alsoItalicOrBoldString.isNotEmpty()) {
            applyStyleSpans(string, alsoItalicOrBoldString, Typeface.BOLD_ITALIC)
        }
        return string
    }

    @JvmStatic
    fun describeFilteredResult(result: ClassificationResultFiltered): String {
        return describeResultList(result.toRecognitionResultList())
    }

    @JvmStatic
    fun describeResultList(result: RecognitionResultList?): String {
        // The category alone decides the branch; the branches dereference result with !!, so they
        // rely on the resolver not returning these categories for a null list.
        val type = ResultTypeResolver.resolveResultType(result)
        val builder: StringBuilder? = when (type) {
            BreedResultCategory.CW_MIXED_BREED_WITHOUT_MAJOR -> {
                // Create description with all elements (but still sorted!)
                val sorted = result!!.sortedByConfidence()
                val tmpBuilder = StringBuilder()
                for (i in sorted.indices) {
                    tmpBuilder.append(sorted[i].title)
                    tmpBuilder.append(" ")
                    tmpBuilder.append(sorted[i].confidenceStringInParenthesis)
                    // Skipping the separator on the last index avoids a trailing ", ".
                    if (i != sorted.size - 1) {
                        tmpBuilder.append(", ")
                    }
                }
                tmpBuilder
            }

            BreedResultCategory.CW_PURE_BREED_EXACTLY,
            BreedResultCategory.CW_PURE_BREED_ALMOST,
            BreedResultCategory.OW_MISC,
            BreedResultCategory.OW_OTHER_FLAVOR,
            -> {
                // For these categories the description is just the best guess's extended
                // confidence string.
                StringBuilder(result!!.bestGuess().confidenceStringExtended)
            }

            BreedResultCategory.OW_HUMAN_WITH_SIMILAR_CW -> {
                // The format takes the confidence first and the similar breed's title second; the
                // title is passed again to connectWordsInline together with the filled sentence.
                val format = MainApp.getInstance().getString(R.string.result_view_desc_only_human_most_similar_to)
                val confidence = result!!.bestGuess().confidenceStringBasic
                /* similar breed: */
                val similarBreedTitle = result.mostSimilarClosedWorldForHuman().title
                LocaleUtils.connectWordsInline(
                    String.format(
                        format,
                        confidence,
                        similarBreedTitle
                    ), similarBreedTitle
                ).let {
                    StringBuilder(it)
                }
            }

            else -> null
        }

        // Categories without a branch give an empty string, never null.
        return builder?.toString() ?: ""
    }

    /**
     * Unlike the other builders, this reads the category from result.resultType() and needs a
     * non-null list. Every piece inserted into the text is collected in elementsToMakeItalic and
     * set bold at the end. It returns null for categories without a branch and for a flavor-less
     * OW_OTHER_FLAVOR result. It throws IllegalArgumentException for an OW_MISC result that is not
     * a hot dog and for an unknown flavor.
     */
    @JvmStatic
    fun buildLongResultText(result: RecognitionResultList): SpannableString? {
        val mainApp = MainApp.getInstance()
        val elementsToMakeItalic = ArrayList<String>()

        val bestGuess = result.bestGuess()
        val bestGuessTitle = bestGuess.title
        val bestGuessWithConfidence = "$bestGuessTitle " + bestGuess.confidenceStringInParenthesis
        val resultType: BreedResultCategory = result.resultType()
        var formatedText: String = ""

        val alsoHighlighted: SpannableString? = when (resultType) {

            BreedResultCategory.CW_MIXED_BREED_WITHOUT_MAJOR -> {
                val baseRawText = mainApp.getString(R.string.result_view_long_cw_mixed_breed)
                /* Create string with all elements except the last one: */
                var allExceptBest = ""
                // Indices 0 to size-2 in list order fill the first argument, and the last entry
                // fills the second; for [A, B, C] that gives "A (a), B (b)" and "C (c)". With a
                // single entry, the first argument is empty.
                for (i in 0..<result.size - 1) {
                    allExceptBest += (result[i].title + " ")
                    allExceptBest += (result[i].confidenceStringInParenthesis)
                    if (i != result.size - 2) {
                        allExceptBest += ", "
                    }
                }
                val bestGuessWithoutConfidence = result[result.size - 1].title + " " + result[result.size - 1].confidenceStringInParenthesis
                formatedText = String.format(baseRawText, allExceptBest, bestGuessWithoutConfidence)

                // These pieces are found again by text search after formatting, so they are styled
                // only if the resource inserts them unchanged.
                elementsToMakeItalic.add(allExceptBest)
                elementsToMakeItalic.add(bestGuessWithoutConfidence)

                SpannableString(formatedText)
            }

            BreedResultCategory.CW_PURE_BREED_EXACTLY -> {
                val baseRawText = mainApp.getString(R.string.result_view_long_only_cw)
                formatedText = String.format(baseRawText, bestGuessWithConfidence)

                elementsToMakeItalic.add(bestGuessWithConfidence)

                SpannableString(formatedText)
            }

            BreedResultCategory.CW_PURE_BREED_ALMOST -> {
                val baseRawText = mainApp.getString(R.string.result_view_long_unsure_bestCw)
                val baseRawTextWithBestGuessTitle = String.format(baseRawText, bestGuessWithConfidence)
                // The text returned by connectWordsInline, not the plain formatted text, becomes
                // the start of formatedText.
                val baseRawTextWithBestGuessTitleWithItalic = LocaleUtils.connectWordsInline(baseRawTextWithBestGuessTitle, bestGuessWithConfidence)

                elementsToMakeItalic.add(bestGuessWithConfidence)

                var section2TextWithConfidence = ""
                // Exactly two entries use twoNounphrases with the second one alone. Otherwise
                // indices 1 to size-2 form the middle list and the last entry is separate: for [A,
                // B, C, D] that is "B (b), C (c)" and "D (d)". With a single entry, the middle
                // list is empty and the last entry is the best guess itself.
                if (result.size == 2) {
                    val baseRawTextSecondGuess = mainApp.getString(R.string.twoNounphrases)
                    val secondGuess: ClassificationRecognition = result[1]
                    val secondGuessTitleWithConfidence = secondGuess.title + " " + secondGuess.confidenceStringInParenthesis
                    section2TextWithConfidence = String.format(baseRawTextSecondGuess, secondGuessTitleWithConfidence)

                    elementsToMakeItalic.add(secondGuessTitleWithConfidence)
                } else {
                    val baseRawTextNthGuess = mainApp.getString(R.string.result_view_long_unsure_more)
                    var allExceptFirstAndLast = ""
                    for (i in 1..<result.size - 1) {
                        allExceptFirstAndLast += result[i].title + " "
                        allExceptFirstAndLast += result[i].confidenceStringInParenthesis
                        if (i != result.size - 2) {
                            allExceptFirstAndLast += ", "
                        }
                    }
                    val lastGuessTitleWithConfidence = result[result.size - 1].title + " " + result[result.size - 1].confidenceStringInParenthesis
                    section2TextWithConfidence = String.format(baseRawTextNthGuess, allExceptFirstAndLast, lastGuessTitleWithConfidence)

                    elementsToMakeItalic.add(allExceptFirstAndLast)
                    elementsToMakeItalic.add(lastGuessTitleWithConfidence)
                }
                // The two sentences are joined with one space.
                formatedText = baseRawTextWithBestGuessTitleWithItalic + " " + section2TextWithConfidence

                SpannableString(formatedText)
            }

            BreedResultCategory.OW_MISC -> {
                // Only a hot-dog best guess has long text here; any other is logged as a message
                // and as an exception, then thrown to the caller.
                if (bestGuess.breed().isHotDog) {
                    val baseRawText = mainApp.getString(R.string.category_name_exists_but_not_farm_animal)
                    val bestGuessConfidence = bestGuess.confidenceStringBasic
                    formatedText = String.format(baseRawText, bestGuessConfidence)

                    elementsToMakeItalic.add(bestGuessConfidence)

                    SpannableString(formatedText)
                } else {
                    val exception = IllegalArgumentException("Received OW_MISC result other than hot dog. Not able to display long result text.")
                    Logger.logMessage(tag, exception.message!!)
                    Logger.logException(exception)
                    throw exception
                }
            }

            BreedResultCategory.OW_OTHER_FLAVOR -> {
                val siwaluFlavor = AppInfo.flavorFor(bestGuess.breed())
                // Returning here leaves the whole function, so no spans are built and the caller
                // gets null.
                if (siwaluFlavor == null) {
                    // No flavor found for this breed
                    return null
                }
                // The flags are checked in the order first, second, third, and the first true one
                // picks the resource.
                val baseRawText: String = when {
                    siwaluFlavor.isFirstFlavor -> {
                        mainApp.getString(R.string.result_view_long_ow_first_flavour)
                    }

                    siwaluFlavor.isSecondFlavor -> {
                        mainApp.getString(R.string.result_view_long_ow_second_flavour)
                    }

                    siwaluFlavor.isThirdFlavor -> {
                        mainApp.getString(R.string.result_view_long_ow_third_flavour)
                    }

                    else -> {
                        val exception = IllegalArgumentException("Received OW_OTHER_FLAVOR result with an unknown flavor. Not able to display long result text.")
                        Logger.logMessage(tag, exception.message!!)
                        Logger.logException(exception)
                        throw exception
                    }
                }
                // The confidence goes into the flavor-specific sentence, and the flavor name goes
                // into a shared follow-up sentence appended after a space.
                var sectionWithFlavorName = (String.format(baseRawText, bestGuess.confidenceStringBasic))

                sectionWithFlavorName = sectionWithFlavorName + " " +
                        String.format(mainApp.getString(R.string.result_view_long_ow_any_flavour_add_here), siwaluFlavor.name)

                formatedText = sectionWithFlavorName
                elementsToMakeItalic.add(bestGuess.confidenceStringBasic)
                elementsToMakeItalic.add(siwaluFlavor.name)

                SpannableString(formatedText)
            }
            else -> {null}
        }
        // Every occurrence of each collected piece gets a span, including matches inside other
        // words; empty pieces are skipped by applyStyleSpans.
        alsoHighlighted?.let { sps ->
            elementsToMakeItalic.forEach { elementToItalic ->
                applyStyleSpans(sps, elementToItalic, Typeface.BOLD)
            }
        }
        return alsoHighlighted
    }

    /** Builds the headline (top line)
     * of the result overview cards.
     * Per flavor and result custom titles might be used.
     * Returns null for result types without a headline.
     ***/
    @JvmStatic
    fun buildResultHeadline(result: RecognitionResultList?): CharSequence? {
        // formatArg1 is later set bold and formatArg2 bold italic by createHighlightedText; either
        // stays null where a branch does not use it.
        val mainApp = MainApp.getInstance()

        var headlineRawString: String? = null
        var formatArg1: String? = null
        var formatArg2: String? = null
        val resultType = ResultTypeResolver.resolveResultType(result)

        when (resultType) {

            BreedResultCategory.CW_MIXED_BREED_WITHOUT_MAJOR -> {
                headlineRawString = mainApp.getString(R.string.result_view_headline_mixed)
            }

            BreedResultCategory.CW_PURE_BREED_EXACTLY,
            BreedResultCategory.CW_PURE_BREED_ALMOST,
            -> {
                // The format takes the confidence first and the title second; connectWordsInline
                // then gets the same title.
                formatArg1 = result!!.bestGuess().confidenceStringBasic
                formatArg2 = result.bestGuess().title
                val anotherTextRawString: String = mainApp.getString(R.string.result_view_headline_purebred)
                val anotherTextFilled: String = String.format(anotherTextRawString, formatArg1, formatArg2)
                headlineRawString = LocaleUtils.connectWordsInline(anotherTextFilled, formatArg2)
            }
            BreedResultCategory.OW_HUMAN_WITH_SIMILAR_CW -> {
                // For human results, both arguments come from the most similar closed-world entry,
                // not from the best guess.
                formatArg1 = result!!.mostSimilarClosedWorldForHuman().confidenceStringBasic
                formatArg2 = result.mostSimilarClosedWorldForHuman().title
                val anotherTextRawString: String = mainApp.getString(R.string.results_overview_headline_human_similarTo)
                val anotherTextFilled = String.format(anotherTextRawString, formatArg1, formatArg2)
                headlineRawString = LocaleUtils.connectWordsInline(anotherTextFilled, formatArg2)
            }

            BreedResultCategory.OW_MISC,
            BreedResultCategory.OW_OTHER_FLAVOR,
            -> {
                // The default flavor is used whatever the result is. A breed-specific resource,
                // when one exists, is shown as-is with no arguments, so nothing is highlighted.
                // Otherwise the generic headline is joined with the best guess title and a period,
                // and the title is set bold italic.
                val siwaluFlavor = AppInfo.defaultFlavor()
                val rawIdOrNull = siwaluFlavor.getResourceIdForBreed(result!!.bestGuess().breed())
                /*If rawIdOrNull is not null:*/
                rawIdOrNull?.let {
                    headlineRawString = mainApp.getString(it)
                } ?: run {
                    formatArg2 = result.bestGuess().title
                    headlineRawString = LocaleUtils.connectWords(mainApp.getString(R.string.result_view_headline_other), formatArg2) + "."
                }
            }
            else -> {return null}
        }

        // headlineRawString, formatArg1, formatArg2 have been set
        var headline = headlineRawString

        return headline?.let {
            // Each branch either sets headlineRawString or has already returned null, so this call
            // is reached for every supported category.
            createHighlightedText(it, formatArg1, formatArg2)
        }
    }

    @JvmStatic
    fun describeFilteredOtherBreeds(result: ClassificationResultFiltered): String? {
        return describeOtherBreeds(result.toRecognitionResultList())
    }

    @JvmStatic
    fun describeOtherBreeds(result: RecognitionResultList?): String? {
        // Only CW_PURE_BREED_ALMOST produces text; every other category, including an unresolvable
        // one, gives null.
        val resultState = ResultTypeResolver.resolveResultType(result)
        return when (resultState) {
            BreedResultCategory.CW_PURE_BREED_ALMOST -> {
                val format = MainApp.getInstance().getString(R.string.result_view_desc_almost_also_including_the_CWS)
                val formatArg = StringBuilder()
                val sorted = result!!.sortedByConfidence()
                // Starting at index 1 skips the first sorted entry, so sorted [A, B, C] gives "B
                // (b), C (c)"; a single entry gives an empty argument.
                for (i in 1 until sorted.size) {
                    formatArg.append(sorted[i].title)
                    formatArg.append(" ")
                    formatArg.append(sorted[i].confidenceStringInParenthesis)
                    if (i != sorted.size - 1) {
                        formatArg.append(", ")
                    }
                }
                String.format(format, formatArg.toString())
            }

            else -> null
        }
    }

    /**
     * Get the recommended title to display
     * for this result (not just the best guess's class title,
     * so this function takes also into account if the result
     * is a mixed-breed result and if so returns the MIXED_BREED
     * title).
     *
     * If this class is Nothing, the "nothing found" title is returned.
     *
     * @return The title of the overall result.
     */
    @JvmStatic
    fun getFilteredResultTitle(result: ClassificationResultFiltered): String {
        return getResultTitle(result.toRecognitionResultList())
    }

    /**
     * Get the recommended title to display
     * for this result (not just the best guess's class title,
     * so this function takes also into account if the result
     * is a mixed-breed result and if so returns the MIXED_BREED
     * title).
     *
     * If this class is Nothing, the "nothing found" title is returned.
     *
     * @return The title of the overall result.
     */
    @JvmStatic
    fun getResultTitle(result: RecognitionResultList?): String {
        // OW_NOTHING and mixed-breed results get fixed resource titles; every other category uses
        // the best guess title and needs a non-null list.
        return when (ResultTypeResolver.resolveResultType(result)) {
            BreedResultCategory.OW_NOTHING -> {
                MainApp.getInstance().getString(R.string.no_known_farm_animal_probably_found_displayed_result)
            }

            BreedResultCategory.CW_MIXED_BREED_WITHOUT_MAJOR -> {
                MainApp.getInstance().getString(R.string.mixed_breed)
            }

            else -> result!!.bestGuess().title
        }
    }

}
