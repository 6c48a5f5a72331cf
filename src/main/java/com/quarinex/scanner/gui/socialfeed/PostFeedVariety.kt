/*
 * Shows the subcomments of one post's top-level post, oldest first, and uses the post itself as
 * the adapter's initial state. fetchPage ignores its time frame and builds no change flow. The
 * paginator is built from the resolvable post. resolveAdminFunctions resolves that post,
 * classifies it into a feed item and marks the item as loaded. resolvePost asserts that the
 * resolved post is non-null, so a resolvable that yields null makes fetchPage throw
 * NullPointerException.
 */
package com.quarinex.scanner.gui.socialfeed

import app.feedback.TimeFrame
import app.database.paging.fromResolvable
import app.feed.BaseFeedVariety
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.FeedItem
import com.quarinex.scanner.adapter.FeedViewHolderFactory
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.PostOrder
import app.feedback.Order
import com.quarinex.scanner.persisting.database.resolvable.Resolvable

/**
 * A feed variety that shows a single post only.
 */
internal class PostFeedVariety(
    database: Database,
    postActionListener: PostActionListener,
    viewHolderFactory: FeedViewHolderFactory,
    private val post: Resolvable<out ConcretePost>,
) : BaseFeedVariety(database, postActionListener, viewHolderFactory) {

    override val pageSize = 20L
    override val titleRes = R.string.PostFeedVariety_shareFeedTitle

    override suspend fun fetchPage(timeFrame: TimeFrame?): FeedVariety.Result = FeedVariety.Result(
        paginator = createPaginator(timeFrame),
        titleRes = titleRes,
        initialAdapterState = resolveAdminFunctions(),
        flow = null
    )




    /**
     * The pages hold the comments of the post's top-level post, oldest first; a comment (no
     * top-level post) has none.
     */
    fun createPaginator(timeFrame: TimeFrame?): Paginator<Post> =
        post.fromResolvable { it.topLevelPost?.resolveSubcomments(arrayOf(PostOrder.CreatedDateTime(Order.Asc))) }.decorate()

    /**
     * Resolves the post anew on each call. resolveAdminFunctions calls it up to twice, once to
     * classify the post and once more to read its admin functions.
     */
    private suspend fun resolvePost() = post.resolve()!!


    // Marks the item as loaded and flags admin availability when the post exposes admin functions.
    suspend fun resolveAdminFunctions(): FeedItem {
        val feedItem = FeedItem.defaultClassifier.classify(resolvePost())
        // Complete and history-entry items are set busy, flagged when admin functions exist, and
        // marked loaded. Every other kind of item is only marked loaded.
        when(feedItem) {
            is FeedItem.CompleteItem -> feedItem.apply {
                isBusy = true
                // adminAvailable is only ever set to true here and never reset, so an item whose
                // post has no admin functions keeps the value it already had.
                if (resolvePost().post.adminFunctions() != null) adminAvailable = true
                isLoaded = true
            }
            is FeedItem.HistoryEntryItem -> feedItem.apply {
                isBusy = true
                if (resolvePost().post.adminFunctions() != null) adminAvailable = true
                isLoaded = true
            }
            else -> {
                // Items outside the two handled kinds get neither the busy flag nor the admin
                // flag.
                feedItem.isLoaded = true
            }
        }
        return feedItem
    }


}
