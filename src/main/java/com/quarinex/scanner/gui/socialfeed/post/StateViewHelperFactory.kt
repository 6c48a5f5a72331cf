package com.quarinex.scanner.gui.socialfeed.post

import com.quarinex.scanner.utils.SkeletonActivator
import com.quarinex.scanner.utils.ValueOrError

/**
 * Binds the states of a post view through its [helper] and shows the [skeleton] in place of the
 * content while [isLoading] holds for the state shown.
 */
class StateViewHelper<P, S>(
    val helper: PostStateViewHelper<P, S>,
    private val skeleton: SkeletonActivator,
    private val isLoading: (S?) -> Boolean,
) {
    /** The state shown, null before one was loaded. */
    var state: S? = null
        private set

    /** Shows [value] on the view; [previousState] is the state shown before, if any. */
    fun applyState(value: ValueOrError<S & Any>?, previousState: S?) {
        val newState = value?.valueOrNull()
        skeleton.setLoading(value !is ValueOrError.Error && isLoading(newState))
        helper.bindState(value, previousState)
        state = newState
    }

    /** Follows the clicks on the view showing [state] until cancelled. */
    suspend fun refreshState(state: S?) = helper.observeState(state)
}

object StateViewHelperFactory {
    fun <P, S> create(
        helper: PostStateViewHelper<P, S>,
        skeleton: SkeletonActivator,
        isLoading: (S?) -> Boolean,
    ): StateViewHelper<P, S> = StateViewHelper(helper, skeleton, isLoading)
}
