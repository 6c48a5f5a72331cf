package com.quarinex.scanner.adapter

import androidx.annotation.StringRes
import com.google.android.gms.ads.nativead.NativeAd
import com.quarinex.scanner.persisting.database.entities.Comment
import com.quarinex.scanner.persisting.database.entities.CompletePost
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.HistoryEntryPost
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.resolvable.Resolvable

/**
 * One row of a feed: a post of one of the three kinds, the post of the day, or one of the rows
 * around them (loading spinner, blocker, "no posts" message, native ad).
 */
sealed class FeedItem {

    /** The view types of the rows, as the adapter hands them to the view holder factory. */
    enum class FeedItemViewType(val value: Int) {
        VIEW_TYPE_POST_COMPLETE(0),
        VIEW_TYPE_POST_HISTORY_ENTRY(1),
        VIEW_TYPE_POST_COMMENT(2),
        VIEW_TYPE_POST_OF_THE_DAY_ROW(3),
        VIEW_TYPE_POST_LOADING_ROW(4),
        VIEW_TYPE_POST_BLOCKER_FOR_FILTER_SPINNER(5),
        VIEW_TYPE_POST_NO_POSTS_MESSAGE(6),
        VIEW_TYPE_POST_NATIVE_AD(7);

        companion object {
            fun fromInt(value: Int): FeedItemViewType = values().first { it.value == value }
        }
    }

    abstract val viewType: FeedItemViewType

    /** The post this row shows, or null for rows without a post. */
    open val resolvable: Resolvable<*>? get() = null

    /** Set once the row's content is known to be loaded. */
    var isLoaded: Boolean = false

    /** Whether the row's content is shown; a post that is deleted or blocked for its viewer is not. */
    open fun isContentVisible(): Boolean = true

    /** A row of a top-level post, with the flags its view reads. */
    sealed class PostItem(open val post: Post) : FeedItem() {
        var compactMode: Boolean = false
        var hideContextMenu: Boolean = false
        var isBusy: Boolean = false
        var adminAvailable: Boolean = false
        var showsHeader: Boolean = false
        var showsFooter: Boolean = false

        override val resolvable: Resolvable<Post> get() = post.asResolvable()
        override fun isContentVisible(): Boolean = post.visible
    }

    class CompleteItem(val completePost: CompletePost) : PostItem(completePost) {
        override val viewType get() = FeedItemViewType.VIEW_TYPE_POST_COMPLETE
        override val post: CompletePost get() = completePost
    }

    class HistoryEntryItem(val historyEntry: HistoryEntryPost) : PostItem(historyEntry) {
        override val viewType get() = FeedItemViewType.VIEW_TYPE_POST_HISTORY_ENTRY
        override val post: HistoryEntryPost get() = historyEntry
    }

    class CommentItem(val commentData: Comment) : FeedItem() {
        val post: Comment get() = commentData
        override val viewType get() = FeedItemViewType.VIEW_TYPE_POST_COMMENT
        override val resolvable: Resolvable<Post> get() = commentData.asResolvable()
        override fun isContentVisible(): Boolean = commentData.visible
    }

    /** The post of the day, loaded by its row. */
    class OfTheDayItem(override val resolvable: Resolvable<ConcretePost>) : FeedItem() {
        override val viewType get() = FeedItemViewType.VIEW_TYPE_POST_OF_THE_DAY_ROW
    }

    /** The spinner at the end of a feed while more pages follow. */
    class LoadingItem : FeedItem() {
        override val viewType get() = FeedItemViewType.VIEW_TYPE_POST_LOADING_ROW
    }

    /** An empty row that keeps the first posts clear of the feed's header. */
    class BlockerItem : FeedItem() {
        override val viewType get() = FeedItemViewType.VIEW_TYPE_POST_BLOCKER_FOR_FILTER_SPINNER
    }

    /** The message shown while the feed has no posts. */
    class NoPostsItem(@StringRes val message: Int) : FeedItem() {
        override val viewType get() = FeedItemViewType.VIEW_TYPE_POST_NO_POSTS_MESSAGE
    }

    /** A native ad; the ad is loaded by its view holder and kept here for later binds. */
    class NativeAdItem(var ad: NativeAd? = null) : FeedItem() {
        val nativeAd: NativeAd? get() = ad
        override val viewType get() = FeedItemViewType.VIEW_TYPE_POST_NATIVE_AD
    }

    /** Gives the row of a post. */
    fun interface Classifier {
        fun classify(post: ConcretePost): FeedItem
    }

    companion object {
        /** The row of each kind of post. */
        val defaultClassifier = Classifier { post ->
            when (post) {
                is ConcretePost.CompletePost -> CompleteItem(post.completePost)
                is ConcretePost.HistoryEntryPost -> HistoryEntryItem(post.historyEntryPost)
                is ConcretePost.ConcretePostComment -> CommentItem(post.comment)
            }
        }

        fun fromPost(post: ConcretePost): FeedItem = defaultClassifier.classify(post)

        fun fromConcrete(post: ConcretePost): FeedItem = defaultClassifier.classify(post)
    }
}
