package com.quarinex.scanner.gui.socialfeed.post

import android.content.Context

/**
 * An empty row that keeps the first posts clear of the feed's header.
 */
class BlockerPostView(context: Context) : PostContainerView(context) {

    init {
        inflateLayout()
    }

    override fun inflateLayout() {
        super.inflateLayout()
        inflate(context, com.quarinex.scanner.R.layout.blocker_post_layout, postContainerBinding.postContentContainer)
    }
}
