package com.quarinex.scanner.gui.socialfeed

import com.quarinex.scanner.adapter.FeedItem
import com.quarinex.scanner.adapter.FeedViewHolderFactory
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.PostQueries
import com.quarinex.scanner.persisting.database.entities.Paginator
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

    override val titleResId = 2131952269

    /**
     * Takes the current time on each call, so two loads on either side of a date change can return
     * different posts.
     */
    private suspend fun fetchPostOfTheDay() = database.postOfTheDay(Date())

    /**
     * Arguments are evaluated in the order written. If validateTimeFrame throws in
     * createPaginator, the post-of-the-day query is never made.
     */
    override suspend fun loadVariety(timeFrame: TimeFrame): FeedVariety.LoadResult =
        FeedVariety.LoadResult(
            paginator = createPaginator(timeFrame),
            titleRes = titleResId,
            postOfTheDayItem = loadPostOfTheDayItem(),
            postsFlow = getPostsFlow(timeFrame),
        )

    fun createPaginator(timeFrame: TimeFrame): Paginator {
        validateTimeFrame(timeFrame)
        return PostQueries.paginatorQuery(database).applyFilter().toPaginator()
    }

    fun getPostsFlow(timeFrame: TimeFrame): Flow<List<PostInfo>> {
        validateTimeFrame(timeFrame)
        return PostQueries.postsFlow(database)
    }

    suspend fun loadPostOfTheDayItem(): FeedItem {
        val postOfTheDay = fetchPostOfTheDay()
        return FeedItem.OfTheDayItem(postOfTheDay)
    }
}
