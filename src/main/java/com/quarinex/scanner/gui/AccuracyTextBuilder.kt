package com.quarinex.scanner.gui

import android.graphics.Typeface
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import app.breed.ExtendedBreed
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.ai.siwalu.ClassifierStats
import java.util.Locale

/**
 * Builds the titled info cards (rows) of the about screen and the accuracy texts of a breed.
 */
object AccuracyTextBuilder {

    /**
     * The paragraphs telling how well the classifier recognised [breed] in its tests (first
     * guess, among the five best guesses, and how often its naming of the breed was right), each
     * percentage written like "86.0 %". The breed must have stats
     * ([ClassifierStats.hasStatsForBreed]).
     */
    @JvmStatic
    fun getAccuracyTexts(breed: ExtendedBreed): List<String> {
        val stats = ClassifierStats.getInstance()
        val context = MainApp.getAppContext()
        return listOf(
            context.getString(R.string.accuracy_top1_in_class, breed.displayName, percent(stats.getTestAccuracyTop1InClass(breed))),
            context.getString(R.string.accuracy_top5_in_class, breed.displayName, percent(stats.getTestAccuracyTop5InClass(breed))),
            context.getString(R.string.accuracy_true_positive_rate, breed.displayName, percent(stats.getTestTruePositiveRateInClass(breed))),
        )
    }

    private fun percent(fraction: Double) = String.format(Locale.getDefault(), "%.1f %%", fraction * 100)

    /** A card with [title] over the text [content]; with [markdown], bold (**…**) and line breaks are honoured. */
    @JvmStatic
    fun buildRow(title: String, content: String, container: ViewGroup, markdown: Boolean): View {
        val text = TextView(container.context)
        text.text = if (markdown) fromMarkdown(content) else content
        return buildRowWithView(title, text, container, false)
    }

    /** A card with [title] over [customView]; with [markdown], a text view's text is read as markdown. */
    @JvmStatic
    fun buildRowWithView(title: String, customView: View, container: ViewGroup, markdown: Boolean): View {
        if (markdown && customView is TextView) {
            customView.text = fromMarkdown(customView.text.toString())
        }
        val padding = (16 * container.resources.displayMetrics.density).toInt()
        val row = LinearLayout(container.context)
        row.orientation = LinearLayout.VERTICAL
        row.setPadding(0, padding, 0, 0)
        val titleView = TextView(container.context)
        titleView.text = title
        titleView.setTypeface(titleView.typeface, Typeface.BOLD)
        row.addView(titleView)
        row.addView(customView)
        return row
    }

    private fun fromMarkdown(text: String): Spanned =
        HtmlCompat.fromHtml(text.replace("&", "&amp;").replace("<", "&lt;")
            .replace(Regex("\\*\\*(.+?)\\*\\*"), "<b>$1</b>").replace("\n", "<br>"), HtmlCompat.FROM_HTML_MODE_LEGACY)
}
