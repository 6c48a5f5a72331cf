/*
 * Shows one social user's complete and history-entry posts, newest first, together with a change
 * flow over all top-level posts in that same order. fetchPage builds the paginator from the
 * resolvable user's posts without using the time frame. The time frame is only checked before the
 * flow is opened over TimeFrame.All, and no initial adapter state is given.
 */
package com.quarinex.scanner.gui.socialfeed

import app.feedback.Order
import app.feedback.PostType
import app.feedback.TimeFrame
import app.database.paging.fromResolvable
import app.feed.BaseFeedVariety
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.FeedViewHolderFactory
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.PostOrder
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import kotlinx.coroutines.flow.Flow

/**
 * A feed variety that shows posts of a social user.
 */
internal class SocialUserPostsFeedVariety(
    database: Database,
    postActionListener: PostActionListener,
    viewHolderFactory: FeedViewHolderFactory,
    private val socialUser: Resolvable<out SocialUser>
) : BaseFeedVariety(database, postActionListener, viewHolderFactory) {

    /**
     * This is the same title resource that CallbackFeedVariety uses.
     */
    override val titleRes = R.string.callback_feed_menu_title

    override suspend fun fetchPage(timeFrame: TimeFrame?) = FeedVariety.Result(
        paginator = createPostsPaginator(timeFrame),
        titleRes = titleRes,
        initialAdapterState = null,
        flow = createUserPostsFlow(timeFrame),
    )


    /**
     * The time frame is never read here, so the pages hold the user's posts from any time.
     */
    fun createPostsPaginator(timeFrame: TimeFrame?): Paginator<Post> {
        val sortOption = arrayOf<PostOrder>(PostOrder.CreatedDateTime(order = Order.Desc))
        val postKinds = arrayOf(PostType.CompletePost, PostType.HistoryEntryPost)
        return socialUser.fromResolvable {
            it.posts(sortOption, postKinds)
        }.decorate()
    }


    /**
     * timeFrame is checked but not used: any change of the posts may concern the user's.
     */
    fun createUserPostsFlow(timeFrame: TimeFrame?): Flow<PaginationStackData> {
        timeFrame.checkTimeFrame()
        // The user is not passed to the flow, so it reports changes to any top-level post,
        // including posts by other users.
        return database.topLevelPostChangeFlow(arrayOf(PostOrder.CreatedDateTime(Order.Desc)), TimeFrame.All)
    }


}
