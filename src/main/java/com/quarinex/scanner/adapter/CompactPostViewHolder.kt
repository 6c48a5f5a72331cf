/*
 * Binds history-entry items to a HistoryEntryPostView. Only a FeedItem.HistoryEntryItem copies its
 * display flags onto the view, binds its post with the lifecycle and sets the action listener.
 * Other items get only the base binding.
 */
package com.quarinex.scanner.adapter

import androidx.lifecycle.Lifecycle
import com.quarinex.scanner.gui.socialfeed.post.HistoryEntryPostView
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener

class CompactPostViewHolder(private val postView: HistoryEntryPostView) :
    PostViewHolder(postView) {

    override fun bind(
        viewModel: FeedItem,
        lifecycle: Lifecycle,
        postActionListener: PostActionListener
    ) {
        super.bind(viewModel, lifecycle, postActionListener)
        if (viewModel !is FeedItem.HistoryEntryItem) {
            return
        }
        // Both flags are copied on every bind and before postView.bind, so a reused view never
        // keeps the previous item's settings.
        postView.compactMode = viewModel.compactMode
        postView.hideContextMenu = viewModel.hideContextMenu

        postView.bind(viewModel.post, null, lifecycle)
        postView.postActionListener = postActionListener
    }
}
