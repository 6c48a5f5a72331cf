package com.quarinex.scanner.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.quarinex.scanner.R

/**
 * A guide over the camera preview for flavours without object detection: a square frame in which
 * the animal should be placed, with the hint text above it and the options below.
 */
class CameraOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val frame = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.getDimension(R.dimen.camera_overlay_stroke)
        color = context.getColor(R.color.camera_overlay)
    }

    /**
     * Places the frame in the middle of [placeHolder] (which this overlay covers), [hint] above it
     * and [options] below it. It needs the laid out size of [placeHolder].
     */
    fun setup(placeHolder: View, hint: View, options: View) {
        val side = minOf(placeHolder.width, placeHolder.height) * FRAME_SHARE
        val left = (placeHolder.width - side) / 2
        val top = (placeHolder.height - side) / 2
        frame.set(left, top, left + side, top + side)
        hint.y = maxOf(0f, top - hint.height)
        options.y = minOf(placeHolder.height - options.height.toFloat(), top + side)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!frame.isEmpty) canvas.drawRect(frame, paint)
    }

    private companion object {
        const val FRAME_SHARE = 0.8f
    }
}
