package com.quarinex.scanner.adapter

import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.database.paging.EmptyPaginator
import com.quarinex.scanner.R
import com.quarinex.scanner.activities.BaseActivity
import com.quarinex.scanner.ads.AdManager
import com.quarinex.scanner.gui.socialfeed.FeedVariety
import com.quarinex.scanner.gui.socialfeed.getErrorStringResId
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.DatabaseError
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.TopLevelPost
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.utils.logError
import com.quarinex.scanner.utils.tag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * RecyclerView adapter for the social feed. It manages the list of [FeedItem]s (posts, ads, loading
 * spinner etc.) - the content itself lives in [feedState]. All view-holder creation is delegated to
 * the [FeedViewHolderFactory] supplied through the [FeedVariety].
 *
 * Instances are created through the suspend [createAdapter], which performs the first load.
 *
 * @param activity The host activity.
 * @param paginator Paginator used to fetch the next page of this feed.
 * @param pageSize Number of items fetched per page.
 * @param listener Callback for actions the user performs on posts.
 * @param viewHolderFactory Factory that creates the view holders for this feed.
 * @param feedState The feed content shown as list items.
 */
class FeedAdapter private constructor(
    val activity: BaseActivity,
    private var paginator: Paginator<Post>?,
    val pageSize: Long,
    private val listener: PostActionListener,
    private val viewHolderFactory: FeedViewHolderFactory,
    private val feedState: FeedItemList,
) : RecyclerView.Adapter<FeedViewHolder>() {

    /** Number of items shown in the list. */
    val count: Int
        get() = feedState.getSize()

    /** Whether there are more pages to load. Once `false`, the loading item is removed. */
    val hasPaginator: Boolean
        get() = paginator != null

    /** Removes the next page's loading spinner from the RecyclerView. */
    private fun removeLoadingItem() {
        // Null means there is no footer, so nothing is announced.
        feedState.removeFooter()?.let(::notifyItemRemoved)
    }

    /** Inserts a new page's loading spinner into the RecyclerView. */
    private fun insertLoadingItem() {
        feedState.appendFooter()?.let(::notifyItemInserted)
    }

    /** Converts a page of posts to feed items and appends them to the list. */
    private fun insertPosts(concretePosts: Collection<Post>) {
        val items = concretePosts.map { post -> FeedItem.fromPost(post.concretize()) }
        if (items.isNotEmpty()) {
            // Remove the placeholder first, then append the page.
            feedState.removePlaceholder()?.let(::notifyItemRemoved)
            val range = feedState.appendCollection(items)
            // The range is start to exclusive end; e.g. (10, 30) inserts 20 items at position 10.
            notifyItemRangeInserted(range.first, range.second - range.first)
        }
        // Without a paginator the spinner goes away even when this page was empty.
        if (!hasPaginator) {
            removeLoadingItem()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        // The int comes from getItemViewType and is mapped back to the same FeedItemViewType.
        return viewHolderFactory.createViewHolder(this, FeedItem.FeedItemViewType.fromInt(viewType))
    }

    override fun onBindViewHolder(holder: FeedViewHolder, position: Int) {
        val feedItem = feedState.getItem(position)
        holder.bind(feedItem, activity.lifecycle, listener)
    }

    override fun getItemViewType(position: Int): Int {
        return feedState.getItem(position).viewType.value
    }

    override fun getItemCount(): Int {
        return count
    }

    /**
     * Fetches the next page and appends it to the end of the list.
     *
     * @return The newly fetched posts, or null if no next page could be fetched.
     */
    suspend fun fetchNextPage(): List<Post>? {
        val currentPaginator = paginator ?: return null
        val page = try {
            // Without a next page the list is left as it is, spinner included.
            currentPaginator.resolveNext(pageSize) ?: return null
        } catch (databaseError: DatabaseError) {
            val errorStringResId = databaseError.getErrorStringResId(tag)
            withContext(Dispatchers.Main) {
                removeLoadingItem()
                Toast.makeText(activity, errorStringResId, Toast.LENGTH_LONG).show()
            }
            return null
        }

        // List changes and notify calls run on the main thread, as RecyclerView requires.
        withContext(Dispatchers.Main) {
            // The paginator must be set before insertPosts, which reads hasPaginator to decide
            // whether the spinner stays.
            paginator = page.second
            insertPosts(page.first)
        }
        return page.first
    }

    /**
     * Searches for a post in the current feed and, if not found, loads further pages until it is
     * found and returns its index. Returns -1 if the post was not found.
     *
     * @param resolvable The post to search for.
     * @param stopAfterPostsCounted How many posts to search; null means search infinitely.
     */
    suspend fun findPostPosition(
        resolvable: Resolvable<out Post>,
        @Suppress("SameParameterValue") stopAfterPostsCounted: Int?,
    ): Int? {
        // Items without a resolvable, such as ads or loading items, never match.
        val resolvesTo = { feedItem: FeedItem -> feedItem.resolvable?.resolvesTo(resolvable) == true }
        var postIndex = feedState.getItems().indexOfFirst(resolvesTo)
        if (postIndex >= 0) return postIndex
        var postsCounted = 0
        // postsCounted is still 0 here, so a limit of 0 or less searches only the items already
        // loaded.
        if (stopAfterPostsCounted != null && postsCounted >= stopAfterPostsCounted) {
            return -1
        }
        while (true) {
            // Null covers no paginator, no further page and a database error.
            val nextPage = fetchNextPage() ?: return -1
            postsCounted += nextPage.size
            // Only the new page is checked, but the returned index comes from the whole list,
            // whose positions include non-post items.
            if (nextPage.any { resolvable.resolvesTo(it) == true }) {
                return feedState.getItems().indexOfFirst(resolvesTo)
            } else if (stopAfterPostsCounted != null && postsCounted >= stopAfterPostsCounted) {
                return -1
            }
        }
    }

    /** Loads paged content from a [FeedVariety]. Overwrites whatever items the adapter contains. */
    suspend fun loadFromVariety(page: FeedVariety.Result, clearExisting: Boolean, fetchNextPage: Boolean = false) {
        loadPage(page.paginator ?: EmptyPaginator(), clearExisting, fetchNextPage)
    }

    /** Loads the first pages of the content from the given paginator. Overwrites whatever items the adapter contains. */
    suspend fun loadPage(newPaginator: Paginator<Post>, clearExisting: Boolean, fetchNextPage: Boolean = false) {
        // Whole pages already held, rounded down, and at least one; e.g. 45 posts with pageSize 20
        // gives 2, and 5 posts gives 1.
        val neededPageToReplaceContent = if (clearExisting) {
            1L
        } else {
            (feedState.postCount.coerceAtLeast(pageSize) / pageSize)
        }
        val paginatorAtEndOfContent = try {
            // Reloads as many posts as the list already showed, plus one more page when asked;
            // e.g. 2 pages of 20 with fetchNextPage gives a request for 60.
            newPaginator.resolveNext(neededPageToReplaceContent * pageSize + if (fetchNextPage) pageSize else 0L)
        } catch (e: DatabaseError) {
            logError(tag, "Error while loading new paginator $e")
            withContext(Dispatchers.Main) {
                // Unlike a failed fetchNextPage, a failed reload drops the paginator, so no
                // further pages are fetched.
                paginator = null
                removeLoadingItem()
                Toast.makeText(activity, R.string.toast_error_internet, Toast.LENGTH_LONG).show()
            }
            return
        }
        withContext(Dispatchers.Main) {
            paginator = paginatorAtEndOfContent.second
            // The clear is announced before the placeholder is added, so every notified position
            // matches the list at that moment.
            val range = feedState.clear()
            notifyItemRangeRemoved(range.first, range.second - range.first)
            // Re-add the initial loading indicator before inserting the new page's posts.
            feedState.addPlaceholder()?.let(::notifyItemInserted)
            insertPosts(paginatorAtEndOfContent.first)
        }
    }

    /** Inserts a newly created post into the feed. */
    fun onPostCreated(post: TopLevelPost) {
        val feedItem = FeedItem.fromPost(post.concretize())
        // insertItem returns the position it used.
        notifyItemInserted(feedState.insertItem(feedItem))
    }

    /** Inserts, replaces or removes the list's head item. */
    fun onItemChanged(item: FeedItem?) {
        if (item != null) {
            when (val change = feedState.setHead(item)) {
                is FeedItemList.ChangeResult.Inserted -> notifyItemInserted(change.index)
                is FeedItemList.ChangeResult.Replaced -> notifyItemChanged(change.index)
            }
        } else {
            // Null means the list had no head item.
            feedState.removeHead()?.let(::notifyItemRemoved)
        }
    }

    companion object {

        /** Ads toggle backed by [AdManager]. */
        private fun shouldShowAds(): Boolean = AdManager.getInstance().isAdsEnabled

        /** Ads toggle that always reports ads as disabled. */
        private fun noAds(): Boolean = false

        /**
         * Creates a [FeedAdapter] for the given variety, inserts the loading item and fetches the
         * first page.
         *
         * @param activity The activity in which the feed is displayed.
         * @param variety The feed variety (defines the adapter's pageSize, the content it loads,
         *                the listener, the view-holder factory, ...).
         * @return A pair of the created adapter and the loaded page.
         */
        suspend fun createAdapter(
            activity: BaseActivity,
            variety: FeedVariety,
        ): Pair<FeedAdapter, FeedVariety.Result> {

            val page = variety.fetchPage(variety.timeFrame)
            // The page's first row (e.g. the post of the day) heads the list; the loading spinner
            // is its footer, and the "no posts" message stands in while it holds no post.
            val adsEnabled = if (variety.usesAdManager) ::shouldShowAds else ::noAds
            val feedState = FeedItemList(
                head = page.initialAdapterState,
                footerItem = FeedItem.LoadingItem(),
                noPostsId = R.string.feed_no_posts,
                shouldShowAds = { variety.showsAds && adsEnabled() }
            )

            val adapter = FeedAdapter(
                activity = activity,
                paginator = page.paginator,
                pageSize = variety.pageSize,
                listener = variety.postActionListener,
                viewHolderFactory = variety.viewHolderFactory,
                feedState = feedState,
            )
            // The spinner is added first so that insertPosts has a footer to remove once no
            // paginator remains.
            adapter.insertLoadingItem()

            // The list then holds the page from load followed by the next page from its paginator;
            // a fetch error only shows a toast.
            adapter.fetchNextPage()

            return Pair(adapter, page)
        }
    }

    /** Destroys every native ad currently held by the feed. */
    fun destroyAds() {
        // Items stay in the list; only their ads are destroyed.
        feedState.getItems()
            .filterIsInstance<FeedItem.NativeAdItem>()
            .forEach { it.nativeAd?.destroy() }
    }
}
