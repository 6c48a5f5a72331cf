package com.quarinex.scanner.adapter

import android.view.View
import androidx.lifecycle.Lifecycle
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.gui.socialfeed.post.PostContainerView

/**
 * Base view holder for post views. It shows or hides the
 * post content depending on the bound [FeedItem].
 */
abstract class PostViewHolder(private val postView: PostContainerView) : FeedViewHolder(postView) {

    /**
     * GONE rather than INVISIBLE, so hidden content takes no space in the row.
     */
    override fun bind(viewModel: FeedItem, lifecycle: Lifecycle, postActionListener: PostActionListener) {
        if (viewModel.isContentVisible()) {
            postView.postContainerBinding.postContent.visibility = View.VISIBLE
        } else {
            postView.postContainerBinding.postContent.visibility = View.GONE
        }
    }

}
