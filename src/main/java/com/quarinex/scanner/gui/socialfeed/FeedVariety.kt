package com.quarinex.scanner.gui.socialfeed

import androidx.annotation.StringRes
import app.feedback.TimeFrame
import com.quarinex.scanner.adapter.FeedItem
import com.quarinex.scanner.adapter.FeedViewHolderFactory
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.SocialFeed
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.PostReportMetaInfo
import kotlinx.coroutines.flow.Flow

/** A change of a feed's posts, which its host shows (reload, or a new post on top). */
typealias PaginationStackData = SocialFeed.Change

/** A reported post with the summary of its reports. */
typealias PostInfo = PostReportMetaInfo

/**
 * One kind of feed (a tab of the social feed, a user's posts, a single post, ...): what it loads
 * and how its rows are shown. [com.quarinex.scanner.adapter.FeedAdapter] shows it.
 */
interface FeedVariety {

    /** The title of the feed. */
    @get:StringRes
    val titleResId: Int

    /** Receives what the user does with the posts of the feed. */
    val postActionListener: PostActionListener

    /** Creates the views of the feed's rows. */
    val viewHolderFactory: FeedViewHolderFactory

    /** The time frame loaded first; null for feeds that have none. */
    val timeFrame: TimeFrame?

    /** Whether the user may choose another time frame for this feed. */
    val isTimeFrameSelectable: Boolean get() = false

    /** How far back (ms) the feed's posts reach; 0 when the feed has no such limit. */
    val duration: Long get() = 0L

    /** Whether the feed shows a header above its posts. */
    val showsHeader: Boolean get() = false

    /** Whether the feed loads further pages when scrolled to its end. */
    val isPaginated: Boolean get() = true

    /** How many posts one page holds. */
    val pageSize: Long get() = DEFAULT_PAGE_SIZE

    /** Whether native ads are placed between the posts. */
    val showsAds: Boolean get() = false

    /** Whether [showsAds] is subject to the ad settings of the app (premium has none). */
    val usesAdManager: Boolean get() = true

    /** Loads the feed for [timeFrame] (or the feed's own, for feeds without one). */
    suspend fun fetchPage(timeFrame: TimeFrame?): Result

    /**
     * A loaded feed: the paginator of its posts (null when it has none), its title, the row shown
     * above the posts (e.g. the post of the day) and the changes of its posts that its host shows.
     */
    class Result(
        val paginator: Paginator<Post>?,
        @StringRes val titleRes: Int,
        val initialAdapterState: FeedItem? = null,
        val flow: Flow<PaginationStackData>? = null,
    )

    companion object {
        const val DEFAULT_PAGE_SIZE = 10L
    }
}
