/*
 * Observes the history entry's breed button on this view, if that state exists.
 */
package com.quarinex.scanner.gui.socialfeed.post

internal suspend fun PostContainerView.loadPostJobAlt(
    thisBinder: PostHistoryEntryState
) {
    thisBinder.breedState?.let { it.observeBreedButton(this) }
}
