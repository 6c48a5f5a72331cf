/*
 * Binds comment items to a CommentPostView. After the base bind, only a FeedItem.CommentItem hands
 * its post and lifecycle to the view and sets the action listener. Other item types get only the
 * base binding.
 */
package com.quarinex.scanner.adapter

import androidx.lifecycle.Lifecycle
import com.quarinex.scanner.gui.socialfeed.post.CommentPostView
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener

/**
 * A [PostViewHolder] that displays a [CommentPostView].
 */
open class CardPostViewHolder(private val postView: CommentPostView) : PostViewHolder(postView) {
    override fun bind(
        viewModel: FeedItem,
        lifecycle: Lifecycle,
        postActionListener: PostActionListener
    ) {
        super.bind(viewModel, lifecycle, postActionListener)
        if (viewModel !is FeedItem.CommentItem) {
            return
        }

        postView.bind(viewModel.post, null, lifecycle)
        postView.postActionListener = postActionListener
    }

    /**
     * Gives subclasses access to the view, since the constructor property is private.
     */
    protected fun getPostView(): CommentPostView = postView
}
