package com.quarinex.scanner.camera

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.quarinex.scanner.R
import kotlinx.coroutines.delay

/**
 * The focus indicator of the camera preview: a ring shown where the user tapped to focus.
 */
class PreviewHolder {

    private var indicator: View? = null

    /** Creates the (hidden) indicator view for [container]. */
    fun createView(context: Context, container: ViewGroup): View {
        val size = context.resources.getDimensionPixelSize(R.dimen.focus_indicator_size)
        return ImageView(context).apply {
            setImageResource(R.drawable.focus_indicator)
            layoutParams = FrameLayout.LayoutParams(size, size)
            visibility = View.GONE
        }.also { indicator = it }
    }

    /**
     * Shows [view] centred on ([x], [y]) inside [container], shrinks it onto the point, and hides it
     * again after a moment, or when the calling coroutine is cancelled.
     */
    suspend fun animateFocus(view: View, container: ViewGroup, x: Float, y: Float) {
        val size = view.layoutParams.width.toFloat()
        view.x = (x - size / 2).coerceIn(0f, maxOf(0f, container.width - size))
        view.y = (y - size / 2).coerceIn(0f, maxOf(0f, container.height - size))
        view.scaleX = 1.5f
        view.scaleY = 1.5f
        view.alpha = 1f
        view.visibility = View.VISIBLE
        view.animate().scaleX(1f).scaleY(1f).setDuration(FOCUS_ANIMATION_MS)
        try {
            delay(SHOWN_MS)
        } finally {
            view.animate().cancel()
            view.visibility = View.GONE
        }
    }

    fun hide() {
        indicator?.animate()?.cancel()
        indicator?.visibility = View.GONE
    }

    private companion object {
        const val FOCUS_ANIMATION_MS = 200L
        const val SHOWN_MS = 1_000L
    }
}
