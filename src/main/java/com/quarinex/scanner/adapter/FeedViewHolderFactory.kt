package com.quarinex.scanner.adapter

import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.gui.socialfeed.post.PostContainerView

/**
 * A factory interface that creates and returns views, view holders for a given view type.
 */
interface FeedViewHolderFactory : Parcelable {

    /**
     * Create a new view for the given [item].
     */
    fun createView(
        activity: FragmentActivity,
        item: FeedItem,
        listener: PostActionListener? = null
    ): PostContainerView

    /**
     * Create a new [FeedViewHolder] for the given [viewType].
     */
    fun createViewHolder(
        feedAdapter: FeedAdapter,
        viewType: FeedItem.FeedItemViewType
    ): FeedViewHolder

}
