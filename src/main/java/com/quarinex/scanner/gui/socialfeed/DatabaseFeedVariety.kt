/*
 * Shows database posts within a time frame, sorted by like count and then by creation time, both
 * descending. fetchPage pairs a paginator of those posts with a change flow that uses the same
 * order and time frame, and gives a blocker item as the adapter's first state. Both builders run
 * checkTimeFrame before asserting the time frame is non-null.
 */
package com.quarinex.scanner.gui.socialfeed

import app.feedback.TimeFrame
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.FeedItem
import com.quarinex.scanner.adapter.FeedViewHolderFactory
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.PostOrder
import app.feedback.Order
import app.feed.BaseFeedVariety
import kotlinx.coroutines.flow.Flow

internal class DatabaseFeedVariety(
    database: Database,
    postActionListener: PostActionListener,
    viewHolderFactory: FeedViewHolderFactory,
) : BaseFeedVariety(database, postActionListener, viewHolderFactory) {

    override val showsHeader = true
    override val titleRes = R.string.databaseFeedVariety_title

    override suspend fun fetchPage(timeFrame: TimeFrame?): FeedVariety.Result = FeedVariety.Result(
        paginator = createPaginator(timeFrame),
        titleRes = titleRes,
        initialAdapterState = defaultAdapterState(),
        flow = createPostsFlow(timeFrame),
    )

    fun createPaginator(timeFrame: TimeFrame?): Paginator<Post> {
        timeFrame.checkTimeFrame()
        // If checkTimeFrame lets a null time frame through, the !! throws NullPointerException
        // here before the database is queried.
        val paginator = database.fetchPosts(ORDER, timeFrame!!)
        return paginator.decorate()
    }

    fun createPostsFlow(timeFrame: TimeFrame?): Flow<PaginationStackData> {
        timeFrame.checkTimeFrame()
        // The flow uses the same ORDER and time frame as createPaginator, so the change stream
        // matches the order of the paged posts.
        return database.topLevelPostChangeFlow(ORDER, timeFrame!!)
    }

    fun defaultAdapterState(): FeedItem = FeedItem.BlockerItem()

    private companion object {
        /** The most liked posts of the time frame first. */
        val ORDER = arrayOf<PostOrder>(PostOrder.LikeCount(Order.Desc), PostOrder.CreatedDateTime(Order.Desc))
    }
}
