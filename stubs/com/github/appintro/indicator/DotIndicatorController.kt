// Stand-in for AppIntro's page indicators (com.github.appintro.indicator: IndicatorController,
// DotIndicatorController): a row of dots, the current slide's dot highlighted.
package com.github.appintro.indicator

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

interface IndicatorController {
    var selectedIndicatorColor: Int
    var unselectedIndicatorColor: Int

    fun initialize(slideCount: Int)

    fun selectPosition(index: Int)
}

class DotIndicatorController(context: Context) : LinearLayout(context), IndicatorController {
    override var selectedIndicatorColor = Color.WHITE
    override var unselectedIndicatorColor = Color.GRAY
    private var selected = 0

    init {
        gravity = Gravity.CENTER
    }

    override fun initialize(slideCount: Int) {
        removeAllViews()
        val size = (8 * resources.displayMetrics.density).toInt()
        repeat(slideCount) {
            addView(View(context), LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
        selectPosition(selected)
    }

    override fun selectPosition(index: Int) {
        selected = index
        for (i in 0 until childCount) {
            getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == index) selectedIndicatorColor else unselectedIndicatorColor)
            }
        }
    }
}
