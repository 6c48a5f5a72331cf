package com.quarinex.scanner.gui

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.breed.ExtendedBreed
import com.quarinex.scanner.R

/**
 * The attributes of a breed on its page: the code or name each cat registry (FIFE, WCF, GCCF,
 * WACC, TICA, CFA) gives it, one row per registry that knows the breed.
 */
object BreedAttributeViews {

    /** The attribute rows of [breed], or null when no registry knows it. */
    @JvmStatic
    fun createAttributesView(container: ViewGroup, breed: ExtendedBreed): View? {
        val rows = listOf(
            R.string.attribute_fife to breed.fifeCode,
            R.string.attribute_wcf to breed.wcfInfo,
            R.string.attribute_gccf to breed.gccfInfo,
            R.string.attribute_wacc to breed.waccInfo,
            R.string.attribute_tica to breed.ticaInfo,
            R.string.attribute_cfa to breed.cfaInfo,
        ).filter { it.second != null }
        if (rows.isEmpty()) return null

        val context = container.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            for ((label, value) in rows) {
                val row = LinearLayout(context)
                row.addView(TextView(context).apply {
                    text = context.getString(label)
                    setTypeface(typeface, Typeface.BOLD)
                    minWidth = (72 * resources.displayMetrics.density).toInt()
                })
                row.addView(TextView(context).apply {
                    text = value
                    setTextColor(ContextCompat.getColor(context, R.color.text_default))
                })
                addView(row)
            }
        }
    }
}
