/*
 * Feeds a single post together with the reports filed against it. fetchPage turns the post into a
 * header feed item and pairs it with a paginator of reports. Each report is wrapped as a
 * ReportedPost that also carries the post's resolvable. The variety has no selectable time frame
 * and always renders through ReportedPostViewHolderFactory.
 */
package com.quarinex.scanner.activities

import app.database.paging.EmptyPaginator
import app.database.paging.mapItems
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

internal class ReportedPostFeedVariety(
    private val db: SocialFeed,
    private val listener: PostActionListener,
    private val post: Post
) : FeedVariety {

    override val titleResId: Int
        get() = R.string.all
    override val postActionListener get() = listener
    /**
     * There is no time frame; fetchPage ignores its timeFrame argument.
     */
    override val timeFrame: TimeFrame? get() = null
    override val isTimeFrameSelectable get() = false

    /**
     * Fetches the reports paginator first. The header item gets header and footer flags only when
     * it is a CompleteItem or a HistoryEntryItem; any other item kind is passed on unchanged.
     */
    override suspend fun fetchPage(timeFrame: TimeFrame?): FeedVariety.Result {
        val paginator = fetchReportsPaginator()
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

    suspend fun fetchReportsPaginator(): Paginator<Post> {
        // A null at adminFunctions, at reports or from the invoke call falls back to an
        // EmptyPaginator. Otherwise each Report on every page is mapped to a ReportedPost.
        return post.adminFunctions()?.reports?.invoke()?.mapItems<Report, Post> { report ->
            createReportedPost(report)
        } ?: EmptyPaginator()
    }

    private fun createReportedPost(report: Report): Post = ReportedPost(post.asResolvable(), report)

    /**
     * The factory is fixed here, since the constructor takes none.
     */
    override val viewHolderFactory: FeedViewHolderFactory get() = ReportedPostViewHolderFactory
}
