package com.quarinex.scanner.camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.view.View
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/** The capture button's press animation: it shrinks ([play]) and grows back ([reverse]). */
interface ShrinkAnimationPlayback {

    /** Starts shrinking; the result completes once the button has shrunk. */
    fun play(): Deferred<Unit>

    /** Stops shrinking and grows the button back. */
    fun reverse()
}

/**
 * Plays [shrinkAnimators] together on [button], and [growAnimators] to reverse them. A button that
 * is not shown is not animated: [play] then completes at once.
 */
class ScaleShrinkAnimation(
    private val shrinkAnimators: List<Animator>,
    private val button: View,
    private val growAnimators: List<Animator>,
) : ShrinkAnimationPlayback {

    private val shrink = AnimatorSet().apply { playTogether(shrinkAnimators) }

    override fun play(): Deferred<Unit> {
        val shrunk = CompletableDeferred<Unit>()
        if (!button.isShown) {
            shrunk.complete(Unit)
            return shrunk
        }
        shrink.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeListener(this)
                shrunk.complete(Unit)
            }
        })
        shrink.start()
        return shrunk
    }

    override fun reverse() {
        shrink.cancel()
        AnimatorSet().apply {
            playTogether(growAnimators)
            start()
        }
    }
}
