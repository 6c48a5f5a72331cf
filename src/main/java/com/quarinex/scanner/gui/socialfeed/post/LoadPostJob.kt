/*
 * Observes the complete state's breed button on this view, if that state exists.
 */
package com.quarinex.scanner.gui.socialfeed.post

internal suspend fun PostContainerView.loadPostJob(
    thisBinder: PostCompleteState
) {
    thisBinder.breedState?.let { it.observeBreedButton(this) }
}
