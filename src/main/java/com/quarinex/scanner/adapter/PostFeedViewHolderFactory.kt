/*
 * Builds feed view holders and carries the styling used by post tiles. Post, history-entry and
 * post-of-the-day rows become PostCompleteViewHolder built with the factory's Config. Comment,
 * loading, filter blocker, empty-message and native-ad rows, and every createView call, go to
 * SocialFeedViewHolderFactory. The factory is Parcelable, and its parcel form holds only its
 * Config's fields, so it writes and reads that layout through Config.
 */
package com.quarinex.scanner.adapter

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import com.quarinex.scanner.adapter.FeedItem.FeedItemViewType.*
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener

/** How the square image tiles of a [PostFeedViewHolderFactory] look. */
typealias FeedViewConfig = PostFeedViewHolderFactory.Config

/**
 * A [FeedViewHolderFactory] that creates [PostCompleteViewHolder] instances for post view types
 * and delegates all other view types to [PostSocialFeedViewHolderFactory].
 */
class PostFeedViewHolderFactory(private val config: Config): FeedViewHolderFactory {

    /**
     * Configuration data class for the feed view holder factory.
     */
    data class Config(
        /** The colors of the circular progress indicator. */
        val circularProgressColor: IntArray,
        /** The background color; may be null. */
        val backgroundColor: Int?,
        /** The corner radius. */
        val cornerRadius : Float,
        /** The margin. */
        val margin: Int
    ): Parcelable {
        companion object {
            /** Creates the default configuration. */
            fun createDefault(): Config {
                // The default is a single white progress color, no background color, a corner
                // radius of 50 and a margin of 3.
                val color = Color.WHITE
                return Config(
                    circularProgressColor = intArrayOf(color),
                    backgroundColor = null,
                    cornerRadius = 50f,
                    margin = 3
                )
            }

            @JvmField
            val CREATOR: Parcelable.Creator<Config> = object : Parcelable.Creator<Config> {
                override fun createFromParcel(parcel: Parcel): Config {
                    // Fields are read in the order writeToParcel writes them: the color array, the
                    // background flag, the background value only when the flag is non-zero, then
                    // the radius and the margin. For example, a background of Color.BLACK is
                    // stored as 1 and then the color, while null is stored as a lone 0, so the
                    // radius follows right after it.
                    return Config(
                        circularProgressColor = parcel.createIntArray()!!,
                        backgroundColor = if (parcel.readInt() == 0) null else parcel.readInt(),
                        cornerRadius = parcel.readFloat(),
                        margin = parcel.readInt()
                    )
                }

                override fun newArray(size: Int): Array<Config?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeIntArray(circularProgressColor)
            // A null background color is written as a single 0, otherwise as 1 followed by the value.
            if (backgroundColor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(backgroundColor)
            }
            dest.writeFloat(cornerRadius)
            dest.writeInt(margin)
        }

    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<PostFeedViewHolderFactory> {
            override fun createFromParcel(parcelIn: Parcel): PostFeedViewHolderFactory {
                // Config's creator can read this directly because writeToParcel writes nothing but
                // the config.
                return PostFeedViewHolderFactory(Config.CREATOR.createFromParcel(parcelIn))
            }

            override fun newArray(size: Int): Array<PostFeedViewHolderFactory?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        config.writeToParcel(dest, flags)
    }

    override fun createViewHolder(
        feedAdapter: FeedAdapter,
        viewType: FeedItem.FeedItemViewType
    ): FeedViewHolder {
        // The when has no else branch, so it must list every view type; adding a type to
        // FeedItemViewType stops this from compiling until the new type is routed here.
        return when (viewType) {
            // These three post-like types share one holder class, which gets the activity and this
            // factory's Config for styling.
            VIEW_TYPE_POST_COMPLETE,
            VIEW_TYPE_POST_HISTORY_ENTRY,
            VIEW_TYPE_POST_OF_THE_DAY_ROW -> PostCompleteViewHolder(feedAdapter.activity, config)
            VIEW_TYPE_POST_COMMENT,
            VIEW_TYPE_POST_LOADING_ROW,
            VIEW_TYPE_POST_BLOCKER_FOR_FILTER_SPINNER,
            VIEW_TYPE_POST_NO_POSTS_MESSAGE,
            VIEW_TYPE_POST_NATIVE_AD -> {
                SocialFeedViewHolderFactory.createViewHolder(feedAdapter, viewType)
            }
        }
    }

    override fun createView(
        activity: FragmentActivity,
        model: FeedItem,
        listener: PostActionListener?
    ) = SocialFeedViewHolderFactory.createView(activity, model, listener)

}
