package com.quarinex.scanner.gui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import com.quarinex.scanner.ai.siwalu.ClassificationResult
import com.quarinex.scanner.persisting.database.entities.ClassificationRecognition

/**
 * The ring of a badge: one arc per recognition of a result, as long as its confidence, drawn
 * clockwise from the top.
 */
class ResultPieChart(context: Context) : View(context) {

    private var fractions: List<Double> = emptyList()
    private var progress = 1f
    private val bounds = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    /** Shows the recognitions of a result from the database. */
    fun showRecognitions(recognitions: List<ClassificationRecognition>, animated: Boolean) =
        showFractions(recognitions.map { it.confidence }, animated)

    /** Shows the recognitions of a result of the local history. */
    fun showResult(result: ClassificationResult, animated: Boolean) =
        showFractions(result.recognitions.map { it.confidence }, animated)

    /** Shows one arc per confidence; animated, the arcs grow from nothing. */
    fun showFractions(confidences: List<Double>, animated: Boolean) {
        fractions = confidences
        visibility = VISIBLE
        if (animated) {
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 600
                addUpdateListener { progress = it.animatedValue as Float; invalidate() }
                start()
            }
        } else {
            progress = 1f
            invalidate()
        }
    }

    fun clear() = showFractions(emptyList(), false)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = width / 10f
        paint.strokeWidth = stroke
        bounds.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        var start = -90f
        fractions.forEachIndexed { index, fraction ->
            val sweep = 360f * fraction.toFloat() * progress
            paint.color = SLICE_COLORS[index % SLICE_COLORS.size]
            canvas.drawArc(bounds, start, sweep, false, paint)
            start += sweep
        }
    }

    companion object {
        private val SLICE_COLORS = intArrayOf(
            Color.rgb(0x1E, 0x6B, 0x52), Color.rgb(0xF2, 0xA9, 0x3B), Color.rgb(0x2F, 0x80, 0xED),
            Color.rgb(0xC6, 0x28, 0x28), Color.rgb(0x8E, 0x24, 0xAA)
        )
    }
}
