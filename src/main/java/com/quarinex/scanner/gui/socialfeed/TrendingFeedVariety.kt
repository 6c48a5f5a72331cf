package com.quarinex.scanner.gui.socialfeed

import app.database.paging.scanPages
import app.feed.BaseFeedVariety
import app.feedback.Order
import app.feedback.TimeFrame
import app.feedback.TimeSpan
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.FeedViewHolderFactory
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.PostOrder
import kotlinx.coroutines.flow.Flow

/**
 * A feed variety that shows the most liked posts of the last [timeSpan].
 */
internal class TrendingFeedVariety(
    database: Database,
    postActionListener: PostActionListener,
    viewHolderFactory: FeedViewHolderFactory,
    private val timeSpan: TimeSpan,
) : BaseFeedVariety(database, postActionListener, viewHolderFactory) {

    override val titleRes = R.string.feed_tab_trending

    override val duration: Long get() = timeSpan.seconds * 1000L

    /** The time frame is the shortest one that holds the whole time span. */
    override val timeFrame: TimeFrame
        get() = when {
            timeSpan.seconds <= DAY -> TimeFrame.Day
            timeSpan.seconds <= 7 * DAY -> TimeFrame.Week
            timeSpan.seconds <= 31 * DAY -> TimeFrame.Month
            timeSpan.seconds <= 366 * DAY -> TimeFrame.Year
            else -> TimeFrame.All
        }

    /** timeFrame is not used: the feed always shows its own time span. */
    override suspend fun fetchPage(timeFrame: TimeFrame?) = FeedVariety.Result(
        paginator = createPaginator(),
        titleRes = titleRes,
        initialAdapterState = null,
        flow = createPostsFlow(),
    )

    /** Posts created before the start of the time span are left out. */
    fun createPaginator(): Paginator<Post> {
        val oldestCreation = System.currentTimeMillis() - duration
        return database.fetchPosts(ORDER, this.timeFrame)
            .scanPages { it.creationDate.time >= oldestCreation }
            .decorate()
    }

    fun createPostsFlow(): Flow<PaginationStackData> = database.topLevelPostChangeFlow(ORDER, this.timeFrame)

    private companion object {
        const val DAY = 24L * 60L * 60L
        val ORDER = arrayOf<PostOrder>(PostOrder.LikeCount(Order.Desc), PostOrder.CreatedDateTime(Order.Desc))
    }
}
