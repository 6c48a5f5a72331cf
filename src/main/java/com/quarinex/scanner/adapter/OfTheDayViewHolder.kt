/*
 * After the base binding, binds the post of the day into its row view and passes on the action
 * listener.
 */
package com.quarinex.scanner.adapter

import androidx.lifecycle.Lifecycle
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.gui.socialfeed.post.PostOfTheDayRowView

/**
 * A [PostViewHolder] that displays the post of the day in a [PostOfTheDayRowView].
 */
class OfTheDayViewHolder(private val postView: PostOfTheDayRowView) : PostViewHolder(postView) {
    override fun bind(
        viewModel: FeedItem,
        lifecycle: Lifecycle,
        postActionListener: PostActionListener
    ) {
        super.bind(viewModel, lifecycle, postActionListener)
        // Other row kinds keep only the base binding.
        if (viewModel !is FeedItem.OfTheDayItem) {
            return
        }
        // The row view receives the item's resolvable wrapped in ResolvableWrapper and loads the
        // post itself; the listener is set after the bind.
        postView.bind(SocialFeedViewHolderFactory.ResolvableWrapper(viewModel.resolvable), null, lifecycle)
        postView.postActionListener = postActionListener
    }
}
