/*
 * Runs the given block on this view's action listener, skipping it when none is set.
 */
package com.quarinex.scanner.gui.socialfeed.post

internal suspend inline fun PostContainerView.invokeWithFunction(func: suspend PostActionListener.() -> Unit) =
    postActionListener?.func()
