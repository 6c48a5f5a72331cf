/*
 * Adds no binding of its own: bind only delegates to PostViewHolder, so a PlainPostView gets just
 * the base class's setup.
 */
package com.quarinex.scanner.adapter

import androidx.lifecycle.Lifecycle
import com.quarinex.scanner.gui.socialfeed.post.PlainPostView
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener

class PlainPostViewHolder(postView: PlainPostView) : PostViewHolder(postView) {

    override fun bind(
        viewModel: FeedItem,
        lifecycle: Lifecycle,
        postActionListener: PostActionListener
    ) {
        super.bind(viewModel, lifecycle, postActionListener)
    }
}
