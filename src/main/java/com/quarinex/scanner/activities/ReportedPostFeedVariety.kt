package com.quarinex.scanner.activities

import paging.EmptyPaginator
import paging.mapItems
import app.feedback.TimeFrame
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.FeedItem
import com.quarinex.scanner.adapter.FeedViewHolderFactory
import com.quarinex.scanner.gui.socialfeed.FeedVariety
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.SocialFeed
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.Report

/**
 * A feed with the reported post as its single top item, followed by one entry per report on that
 * post.
 */
internal class ReportedPostFeedVariety(
    private val db: SocialFeed,
    private val listener: PostActionListener,
    private val post: Post
) : FeedVariety {

    override fun getTitleResId(): Int {
        return R.string.all
    }
    override fun getPostActionListener() = listener
    /**
     * There is no time frame; loadFeed ignores its timeFrame argument.
     */
    override fun getDefaultTimeFrame(): TimeFrame? = null
    override fun isTimeFrameSelectable() = false

    override suspend fun loadFeed(timeFrame: TimeFrame?): FeedVariety.Result {
        val paginator = fetchReportsPaginator()
        // Complete items and history entries both get a header and a footer; other item kinds are
        // left unchanged.
        val item = FeedItem.fromConcrete(post.concretize()).apply {
            if (this is FeedItem.CompleteItem) {
                showsHeader = true
                showsFooter = true
            } else if (this is FeedItem.HistoryEntryItem) {
                showsHeader = true
                showsFooter = true
            }
        }
        return FeedVariety.Result(paginator, R.string.all, item)
    }

    suspend fun fetchReportsPaginator(): Paginator {
        // Without admin functions or a reports function the result is an empty paginator, so only
        // the post itself is shown.
        return post.adminFunctions()?.reports?.invoke()?.mapItems { report ->
            createReportedPost(report)
        } ?: EmptyPaginator()
    }

    /**
     * Every report is paired with the same post's resolvable.
     */
    private fun createReportedPost(report: Report): Post = ReportedPost(post.asResolvable(), report)

    override fun getViewHolderFactory(): FeedViewHolderFactory = ReportedPostViewHolderFactory
}
