package com.quarinex.scanner.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.Lifecycle
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener

/**
 * A view holder that can bind a [FeedItem]. It provides
 * the basic functionality of a view holder for the feed.
 */
abstract class FeedViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Binds the given [viewModel] to the view held by this view holder.
     *
     * @param viewModel the view model to bind
     * @param lifecycle the lifecycle to use while bound
     * @param postActionListener the listener for post actions
     */
    abstract fun bind(viewModel: FeedItem, lifecycle: Lifecycle, postActionListener: PostActionListener)
}
