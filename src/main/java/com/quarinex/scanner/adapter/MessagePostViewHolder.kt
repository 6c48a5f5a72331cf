/*
 * Shows the message of a FeedItem.NoPostsItem in a MessagePostView. Other item types receive only
 * the base PostViewHolder binding.
 */
package com.quarinex.scanner.adapter

import androidx.lifecycle.Lifecycle
import com.quarinex.scanner.gui.socialfeed.post.MessagePostView
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener

/**
 * View Holder for informative messages in the feed.
 */
class MessagePostViewHolder(private val postView: MessagePostView) : PostViewHolder(postView) {

    override fun bind(
        viewModel: FeedItem,
        lifecycle: Lifecycle,
        postActionListener: PostActionListener
    ) {
        // The base binding runs for every item before the type check.
        super.bind(viewModel, lifecycle, postActionListener)
        if (viewModel !is FeedItem.NoPostsItem) {
            return
        }

        postView.setMessageText(viewModel.message)
    }
}
