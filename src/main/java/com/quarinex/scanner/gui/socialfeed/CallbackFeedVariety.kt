/*
 * Shows the posts that a supplied suspend callback returns, with no time frame, no initial adapter
 * state and no change flow. fetchPage ignores its time frame and takes its paginator from
 * fetchPaginator. That method calls the callback, resolves each item's post through scanItems,
 * then wraps the result with buffered and decorate.
 */
package com.quarinex.scanner.gui.socialfeed

import app.feedback.TimeFrame
import app.database.paging.buffered
import app.database.paging.scanItems
import app.feed.BaseFeedVariety
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.FeedViewHolderFactory
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.Paginator

/**
 * A feed variety that shows posts that are fetched via a custom callback.
 */
internal class CallbackFeedVariety(
    database: Database,
    private val fetchingCallback: suspend () -> Paginator<PostInfo>,
    postActionListener: PostActionListener,
    viewHolderFactory: FeedViewHolderFactory,
) : BaseFeedVariety(database, postActionListener, viewHolderFactory) {

    override val titleRes = R.string.callback_feed_menu_title

    override suspend fun fetchPage(timeFrame: TimeFrame?) = FeedVariety.Result(
        paginator = fetchPaginator(),
        titleRes = titleRes,
        initialAdapterState = null,
        flow = null,
    )

    /**
     * The callback is invoked again on every call, so each fetchPage gets the paginator the
     * callback returns at that moment rather than a stored one.
     */
    suspend fun fetchPaginator() = fetchingCallback().scanItems { postInfo ->
        postInfo.post.resolve()
    }.buffered().decorate()
}
