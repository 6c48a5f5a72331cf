/*
 * Observes the history entry's top-level post on this view, if that state exists.
 */
package com.quarinex.scanner.gui.socialfeed.post

internal suspend fun PostContainerView.loadOwnPostJobAlt(
    thisBinder: PostHistoryEntryState
) {
    thisBinder.topLevelPostState?.let { it.observeTopLevelPost(this) }
}
