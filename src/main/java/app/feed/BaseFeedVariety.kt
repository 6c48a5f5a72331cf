package app.feed

import androidx.annotation.StringRes
import app.database.paging.mapItems
import app.feedback.TimeFrame
import com.quarinex.scanner.adapter.FeedViewHolderFactory
import com.quarinex.scanner.gui.socialfeed.FeedVariety
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.Post

/**
 * The base of the feed varieties that load their posts from the [database].
 */
abstract class BaseFeedVariety(
    val database: Database,
    override val postActionListener: PostActionListener,
    override val viewHolderFactory: FeedViewHolderFactory,
) : FeedVariety {

    /** The title of the feed. */
    @get:StringRes
    abstract val titleRes: Int

    override val titleResId: Int get() = titleRes

    /** A feed with a header lets the user choose the time frame there, starting with a week. */
    override val isTimeFrameSelectable: Boolean get() = showsHeader

    override val timeFrame: TimeFrame? get() = if (isTimeFrameSelectable) TimeFrame.Week else TimeFrame.All

    override val showsAds: Boolean get() = true

    /** The posts of this paginator, whatever form (post or concrete post) its items have. */
    protected fun Paginator<Any>.decorate(): Paginator<Post> =
        mapItems { item -> if (item is ConcretePost) item.post else item as Post }

    /** A feed that needs a time frame may not be loaded without one. */
    protected fun TimeFrame?.checkTimeFrame() {
        requireNotNull(this) { "${this@BaseFeedVariety.javaClass.simpleName} needs a time frame" }
    }
}
