/*
 * Adds no binding of its own: bind only delegates to PostViewHolder, so any PostContainerView
 * passed in gets just the base class's setup.
 */
package com.quarinex.scanner.adapter

import androidx.lifecycle.Lifecycle
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.gui.socialfeed.post.PostContainerView

class TextPostViewHolder(postView: PostContainerView) : PostViewHolder(postView) {

    override fun bind(
        viewModel: FeedItem,
        lifecycle: Lifecycle,
        postActionListener: PostActionListener
    ) {
        super.bind(viewModel, lifecycle, postActionListener)
    }
}
