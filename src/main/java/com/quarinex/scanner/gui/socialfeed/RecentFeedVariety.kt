/*
 * Builds the recent tab from two database queries with the same order. A paginator supplies the
 * pages, and a change flow supplies live updates. Both cover all time, with the newest posts
 * first.
 */
package com.quarinex.scanner.gui.socialfeed

import app.feed.BaseFeedVariety
import app.feedback.Order
import app.feedback.TimeFrame
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.FeedViewHolderFactory
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.PostOrder
import kotlinx.coroutines.flow.Flow

/**
 * A feed variety that shows all posts, the newest first.
 */
internal class RecentFeedVariety(
    database: Database,
    postActionListener: PostActionListener,
    viewHolderFactory: FeedViewHolderFactory,
) : BaseFeedVariety(database, postActionListener, viewHolderFactory) {

    /**
     * Passed as titleRes of every Result that fetchPage returns.
     */
    override val titleRes = R.string.feed_tab_recent

    /** timeFrame is not used: the feed shows the posts of all time. */
    override suspend fun fetchPage(timeFrame: TimeFrame?) = FeedVariety.Result(
        paginator = createPaginator(),
        titleRes = titleRes,
        initialAdapterState = null,
        flow = createPostsFlow(),
    )

    /**
     * Called again on each fetchPage, so every reload gets a new paginator from the database.
     */
    fun createPaginator(): Paginator<Post> = database.fetchPosts(ORDER, TimeFrame.All).decorate()

    fun createPostsFlow(): Flow<PaginationStackData> = database.topLevelPostChangeFlow(ORDER, TimeFrame.All)

    private companion object {
        // Shared by createPaginator and createPostsFlow, so loaded pages and live changes use the
        // same sort: creation time, descending.
        val ORDER = arrayOf<PostOrder>(PostOrder.CreatedDateTime(Order.Desc))
    }
}
