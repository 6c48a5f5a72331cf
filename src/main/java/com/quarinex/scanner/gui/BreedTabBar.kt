package com.quarinex.scanner.gui

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import bellevio.SectionItem
import com.quarinex.scanner.R

/**
 * The tab bar of a breed page: one tab per section, in the order of the sections' priorities; a
 * tap on a tab is reported through [onTabClicked].
 */
class BreedTabBar(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {

    var onTabClicked: ((SectionItem) -> Unit)? = null

    /** The sections of the tabs, in tab order. */
    var sections: List<SectionItem> = emptyList()
        private set

    private val tabs = LinearLayout(context).also { addView(it) }

    /**
     * Shows a tab per section, ordered by priority (equal priorities keep their order), and
     * returns the sections in that order.
     */
    fun updateSections(items: List<SectionItem>): List<SectionItem> {
        sections = items.sortedBy { it.priority }
        tabs.removeAllViews()
        val padding = (12 * resources.displayMetrics.density).toInt()
        for (section in sections) {
            tabs.addView(TextView(context).apply {
                text = section.title
                setPadding(padding, padding, padding, padding)
                setOnClickListener { onTabClicked?.invoke(section) }
            })
        }
        selectTab(0)
        return sections
    }

    fun selectTab(index: Int) {
        for (i in 0 until tabs.childCount) {
            val tab = tabs.getChildAt(i) as TextView
            tab.isSelected = i == index
            tab.setTextColor(ContextCompat.getColor(context, if (i == index) R.color.breed_tab_selected else R.color.text_default))
        }
    }
}
