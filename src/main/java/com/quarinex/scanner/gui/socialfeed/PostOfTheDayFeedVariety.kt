/*
 * Builds the post-of-the-day feed. fetchPage combines a single OfTheDayItem for the current date,
 * used as the initial adapter state, with a paginator and a change flow over posts ranked by likes
 * and then creation time. The paginator and the flow both need a non-null time frame and use the
 * same ORDER, so paged results and live updates share one ranking.
 */
package com.quarinex.scanner.gui.socialfeed

import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.FeedItem
import com.quarinex.scanner.adapter.FeedViewHolderFactory
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.PostOrder
import app.feedback.Order
import feedbase.BaseDatabaseFeedVariety
import java.util.Date
import kotlinx.coroutines.flow.Flow
import app.feedback.TimeFrame

/**
 * A feed variety that shows the post of the day.
 */
class PostOfTheDayFeedVariety(
    database: Database,
    postActionListener: PostActionListener,
    viewHolderFactory: FeedViewHolderFactory,
) : BaseDatabaseFeedVariety(database, postActionListener, viewHolderFactory) {

    override val titleResId = R.string.feed_post_of_the_day_title

    /**
     * Date() is taken anew on each call, so the chosen post depends on the moment of each fetch.
     */
    private suspend fun fetchPostOfTheDay() = database.postOfTheDay(Date())

    /**
     * Named arguments run in the written order. The paginator is therefore created before the post
     * of the day is loaded, and a null timeFrame fails before any post-of-the-day query.
     */
    override suspend fun fetchPage(timeFrame: TimeFrame?): FeedVariety.Result =
        FeedVariety.Result(
            paginator = createPaginator(timeFrame),
            titleRes = titleResId,
            initialAdapterState = loadPostOfTheDayItem(),
            flow = getPostsFlow(timeFrame),
        )

    /** Below the post of the day: the most liked posts of the time frame. */
    fun createPaginator(timeFrame: TimeFrame?): Paginator<Post> {
        validateTimeFrame(timeFrame)
        // If timeFrame is still null after validateTimeFrame returns, the !! throws
        // NullPointerException.
        return database.fetchPosts(ORDER, timeFrame!!)
    }

    fun getPostsFlow(timeFrame: TimeFrame?): Flow<PaginationStackData> {
        validateTimeFrame(timeFrame)
        // The same !! rule applies here as in createPaginator.
        return database.topLevelPostChangeFlow(ORDER, timeFrame!!)
    }

    suspend fun loadPostOfTheDayItem(): FeedItem {
        val postOfTheDay = fetchPostOfTheDay()
        return FeedItem.OfTheDayItem(postOfTheDay)
    }

    private companion object {
        /**
         * Posts are sorted by like count, highest first. Ties go to the newer post, so of two
         * posts with 5 likes each, the later-created one comes first.
         */
        val ORDER = arrayOf<PostOrder>(PostOrder.LikeCount(Order.Desc), PostOrder.CreatedDateTime(Order.Desc))
    }
}
