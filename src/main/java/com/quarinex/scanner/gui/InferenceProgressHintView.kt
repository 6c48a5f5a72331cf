/*
 * A text view that cycles through shuffled hint strings while it is attached and shown. Each
 * attach or visibility callback goes through updateCycling, which starts or stops the cycle. Once
 * started, nextHintRunnable calls advanceHint every interval. advanceHint fades the text out,
 * takes the next id from the pending queue and fades back in. When the queue runs empty,
 * refillHints builds a new shuffled round.
 */
package com.quarinex.scanner.gui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.quarinex.scanner.R

class InferenceProgressHintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Set and cleared only in updateCycling and stopCycling, so repeated callbacks never start a
     * second timer.
     */
    private var isCycling = false
    /**
     * Holds 0 until the first hint is taken; refillHints compares against it to avoid an immediate
     * repeat.
     */
    private var currentHint = 0
    private val pendingHints = mutableListOf<Int>()

    private val nextHintRunnable = Runnable {
        advanceHint()
    }

    private fun nextHintId(): Int {
        if (pendingHints.isEmpty()) {
            refillHints()
        }
        currentHint = pendingHints.removeAt(0)
        return currentHint
    }

    private fun refillHints() {
        val mainHints = hintTextIds.toMutableList().apply { shuffle() }
        // If the new round would open with the hint just shown, that hint moves to the end, so no
        // text appears twice in a row across rounds.
        if (mainHints.size > 1 && mainHints.first() == currentHint) {
            mainHints.add(mainHints.removeAt(0))
        }
        val extraHints = extraHintTextIds.toMutableList().apply { shuffle() }
        pendingHints += mainHints
        extraHints.forEach { extraHint ->
            val insertIndex = (2..pendingHints.size).random()
            pendingHints.add(insertIndex, extraHint)
        }
    }

    private fun stopCycling() {
        isCycling = false
        removeCallbacks(nextHintRunnable)
        // Cancelling also drops a pending withEndAction, so a fade interrupted midway does not
        // swap the text.
        animate().cancel()
    }

    private fun updateCycling() {
        // isShown is false if this view or any ancestor is not visible.
        val shouldCycle = isAttachedToWindow && isShown
        if (shouldCycle && !isCycling) {
            isCycling = true
            // Clearing the queue makes each restart begin with a fresh shuffle.
            pendingHints.clear()
            // A cancelled fade can leave the view partly transparent, so alpha is reset here.
            alpha = 1f
            setText(nextHintId())
            postDelayed(nextHintRunnable, displayIntervalMillis)
        } else if (!shouldCycle && isCycling) {
            stopCycling()
        }
    }

    /**
     * Can also be called from outside to skip ahead; it does nothing while not cycling.
     */
    fun advanceHint() {
        if (!isCycling) return
        // The timer is rescheduled so the next automatic switch comes a full interval after this
        // one, and only one runnable is ever pending.
        removeCallbacks(nextHintRunnable)
        postDelayed(nextHintRunnable, displayIntervalMillis)
        animate()
            .alpha(0f)
            .setDuration(fadeDurationMillis)
            .withEndAction {
                setText(nextHintId())
                animate()
                    .alpha(1f)
                    .setDuration(fadeDurationMillis)
            }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateCycling()
    }

    override fun onDetachedFromWindow() {
        stopCycling()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateCycling()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        updateCycling()
    }

    companion object {
        private val hintTextIds = intArrayOf(
            R.string.inference_hint_expected,
            R.string.inference_hint_depends_photo,
            R.string.inference_hint_breeds,
            R.string.inference_hint_database,
            R.string.inference_hint_offline,
            R.string.inference_hint_sleep,
            R.string.inference_hint_internet,
            R.string.inference_hint_full_body,
            R.string.inference_hint_write_us,
            R.string.inference_hint_solid_build
        )
        private val extraHintTextIds = intArrayOf(
            R.string.inference_hint_share_app,
            R.string.inference_hint_help_literary
        )
        /**
         * The interval runs from each advance and includes the 250 ms fade-out and 250 ms fade-in.
         */
        private const val displayIntervalMillis = 6_000L
        private const val fadeDurationMillis = 250L
    }
}
