/*
 * Turns feed items into post views and view types into view holders for the social feed.
 * createView builds and binds a fresh view for one item, while createViewHolder pairs each view
 * type with a holder class around an empty view of the matching kind. The object also writes
 * itself to a parcel, and its creator hands back this same singleton on restore. ResolvableWrapper
 * adapts a post-of-the-day source to the Resolvable of Post that its row view binds.
 */
package com.quarinex.scanner.adapter

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import com.quarinex.scanner.gui.socialfeed.post.BlockerPostView
import com.quarinex.scanner.gui.socialfeed.post.CommentPostView
import com.quarinex.scanner.gui.socialfeed.post.CompletePostView
import com.quarinex.scanner.gui.socialfeed.post.HistoryEntryPostView
import com.quarinex.scanner.gui.socialfeed.post.MessagePostView
import com.quarinex.scanner.gui.socialfeed.post.NativeAdPostView
import com.quarinex.scanner.gui.socialfeed.post.PlainPostView
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.gui.socialfeed.post.PostContainerView
import com.quarinex.scanner.gui.socialfeed.post.PostOfTheDayRowView
import com.quarinex.scanner.adapter.FeedItem.FeedItemViewType
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.utils.Either

object SocialFeedViewHolderFactory : FeedViewHolderFactory {

    /**
     * Content-bearing items are bound at once with the activity's lifecycle; loading, blocker and
     * no-posts views only get the listener, and the ad view gets neither.
     */
    override fun createView(
        activity: FragmentActivity,
        model: FeedItem,
        listener: PostActionListener?
    ): PostContainerView {
        // Used as an expression with no else branch, this when must cover every FeedItem case, so
        // a new item type will not compile until it gets a branch here.
        val view: PostContainerView = when (model) {

            is FeedItem.CompleteItem -> CompletePostView(activity).also {
                it.bind(model.completePost, null, activity.lifecycle)
                it.postActionListener = listener
            }

            is FeedItem.HistoryEntryItem -> HistoryEntryPostView(activity).also {
                it.bind(model.historyEntry, null, activity.lifecycle)
                it.postActionListener = listener
            }

            is FeedItem.CommentItem -> CommentPostView(activity).also {
                it.bind(model.commentData, null, activity.lifecycle)
                it.postActionListener = listener
            }

            is FeedItem.OfTheDayItem -> PostOfTheDayRowView(activity).also {
                // The row view binds a Resolvable of Post, so the item's ConcretePost source is
                // wrapped to resolve to its post.
                it.bind(
                    ResolvableWrapper(model.resolvable),
                    null,
                    activity.lifecycle
                )
                it.postActionListener = listener
            }

            is FeedItem.LoadingItem -> PlainPostView(activity).also {
                it.postActionListener = listener
            }

            is FeedItem.BlockerItem -> BlockerPostView(activity).also {
                it.postActionListener = listener
            }

            is FeedItem.NoPostsItem -> MessagePostView(activity).also {
                it.postActionListener = listener
            }

            is FeedItem.NativeAdItem -> NativeAdPostView(activity)
        }
        return view
    }

    /**
     * Each holder starts with an unbound view of its type; only the ad holder also receives the
     * adapter. Like createView, this when has no else, so a new view type needs a branch.
     */
    override fun createViewHolder(feedAdapter: FeedAdapter, viewType: FeedItemViewType): FeedViewHolder {
        return when (viewType) {
            FeedItemViewType.VIEW_TYPE_POST_COMPLETE -> ContextMenuPostViewHolder(CompletePostView(feedAdapter.activity))
            FeedItemViewType.VIEW_TYPE_POST_HISTORY_ENTRY -> CompactPostViewHolder(HistoryEntryPostView(feedAdapter.activity))
            FeedItemViewType.VIEW_TYPE_POST_COMMENT -> CardPostViewHolder(CommentPostView(feedAdapter.activity))
            FeedItemViewType.VIEW_TYPE_POST_OF_THE_DAY_ROW -> OfTheDayViewHolder(PostOfTheDayRowView(feedAdapter.activity))
            FeedItemViewType.VIEW_TYPE_POST_LOADING_ROW -> PlainPostViewHolder(PlainPostView(feedAdapter.activity))
            FeedItemViewType.VIEW_TYPE_POST_BLOCKER_FOR_FILTER_SPINNER -> TextPostViewHolder(BlockerPostView(feedAdapter.activity))
            FeedItemViewType.VIEW_TYPE_POST_NO_POSTS_MESSAGE -> MessagePostViewHolder(MessagePostView(feedAdapter.activity))
            FeedItemViewType.VIEW_TYPE_POST_NATIVE_AD -> {
                AdPostViewHolder(feedAdapter, NativeAdPostView(feedAdapter.activity))
            }
        }
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes a single int as the object's only content; createFromParcel reads it back so the
        // parcel position matches.
        dest.writeInt(1)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<SocialFeedViewHolderFactory> = FactoryParcelCreator()

    /**
     * Wraps a [Resolvable] of a [ConcretePost] into a [Resolvable] which
     * resolves to the payload of that post.
     */
    class ResolvableWrapper(
        val resolvable: Resolvable<ConcretePost>
    ): Resolvable<Post> {

        // A null result stays null.
        override suspend fun resolve(): Post? = resolvable.resolve()?.post

        // Offering no URI means toUriOrResolve always resolves and returns the Right side.
        override suspend fun toUri(): Uri? = null

        override suspend fun toUriOrResolve(): Either<Uri, Post?> = Either.Right(resolve())
    }

    class FactoryParcelCreator : Parcelable.Creator<SocialFeedViewHolderFactory> {
        override fun createFromParcel(parcel: Parcel): SocialFeedViewHolderFactory {
            // Consumes the int written by writeToParcel and returns the singleton, so restoring
            // never makes a new instance.
            parcel.readInt()
            return SocialFeedViewHolderFactory
        }

        /**
         * The array starts filled with nulls.
         */
        override fun newArray(size: Int): Array<SocialFeedViewHolderFactory?> {
            return arrayOfNulls(size)
        }
    }
}
