package feedbase

import app.feed.BaseFeedVariety
import app.feedback.TimeFrame
import com.quarinex.scanner.adapter.FeedViewHolderFactory
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.Database

/**
 * The base of the feed varieties that name their title by [titleResId] and check the time frame
 * they are loaded for.
 */
abstract class BaseDatabaseFeedVariety(
    database: Database,
    postActionListener: PostActionListener,
    viewHolderFactory: FeedViewHolderFactory,
) : BaseFeedVariety(database, postActionListener, viewHolderFactory) {

    abstract override val titleResId: Int

    override val titleRes: Int get() = titleResId

    /** Throws when the feed is loaded without a time frame although it needs one. */
    fun validateTimeFrame(timeFrame: TimeFrame?) = timeFrame.checkTimeFrame()
}
