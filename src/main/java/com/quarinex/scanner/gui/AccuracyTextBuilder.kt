package com.quarinex.scanner.gui

import android.graphics.Typeface
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat

/**
 * Builds the titled info cards (rows) of the about screen.
 */
object AccuracyTextBuilder {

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
