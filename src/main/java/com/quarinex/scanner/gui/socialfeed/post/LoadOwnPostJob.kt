/*
 * Observes the complete state's top-level post on this view, if that state exists.
 */
package com.quarinex.scanner.gui.socialfeed.post

internal suspend fun PostContainerView.loadOwnPostJob(
    thisBinder: PostCompleteState
) {
    thisBinder.topLevelState?.let { it.observeTopLevelPost(this) }
}
