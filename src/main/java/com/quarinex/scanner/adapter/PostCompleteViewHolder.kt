/*
 * Binds post rows into a square PostImageLayout. Each bind cancels the previous image job so a
 * recycled holder does not show a stale image. It then sets a click that opens the concretized
 * post, and either starts the image load on the lifecycle's coroutine scope or shows a
 * placeholder.
 */
package com.quarinex.scanner.adapter

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.entities.CompletePost
import com.quarinex.scanner.persisting.database.entities.HistoryEntryPost
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Shows a post as a square image tile; a click opens the post.
 */
class PostCompleteViewHolder private constructor(private val layout: PostImageLayout) : FeedViewHolder(layout) {

    constructor(activity: FragmentActivity, config: FeedViewConfig) : this(PostImageLayout(activity, config))

    private var job: Job? = null

    override fun bind(viewModel: FeedItem, lifecycle: Lifecycle, postActionListener: PostActionListener) {
        // Cancelled before the type check, so even non-post rows stop a pending load.
        job?.cancel()
        // Rows that are not PostItem return without touching the layout.
        val post = (viewModel as? FeedItem.PostItem)?.post ?: return
        layout.setOnClickListener { postActionListener.onPostOpened(post.concretize()) }
        // Only complete posts and history entry posts have an image; any other post gets the
        // placeholder.
        val image = when (post) {
            is CompletePost -> post.image
            is HistoryEntryPost -> post.croppedImage()
            else -> null
        }
        // The load runs in the lifecycle's scope and is cancelled with it or by the next bind.
        if (image == null) layout.showPlaceholder() else job = lifecycle.coroutineScope.launch { layout.loadImage(image) }
    }
}
