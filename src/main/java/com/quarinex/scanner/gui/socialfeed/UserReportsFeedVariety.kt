package com.quarinex.scanner.gui.socialfeed

import androidx.fragment.app.FragmentActivity
import app.database.paging.EmptyPaginator
import app.database.paging.mapItems
import app.feed.BaseFeedVariety
import app.feedback.Order
import app.feedback.TimeFrame
import com.quarinex.scanner.R
import com.quarinex.scanner.activities.PlaceholderPost
import com.quarinex.scanner.activities.ReportDetailActivity
import com.quarinex.scanner.adapter.FeedViewHolderFactory
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.Post
import persisting.OrderAction

/**
 * An admin feed variety that shows the reported users, each as a placeholder post of the user.
 * Opening one shows the reports of the user ([ReportDetailActivity]).
 */
internal class UserReportsFeedVariety(
    database: Database,
    postActionListener: PostActionListener,
    activity: FragmentActivity,
    viewHolderFactory: FeedViewHolderFactory,
) : BaseFeedVariety(database, ReportOpeningListener(postActionListener, activity), viewHolderFactory) {

    override val titleRes = R.string.user_reports_feed_title

    override suspend fun fetchPage(timeFrame: TimeFrame?) = FeedVariety.Result(
        paginator = fetchPaginator(),
        titleRes = titleRes,
        initialAdapterState = null,
        flow = null,
    )

    /** Without the admin right to see user reports the feed is empty. */
    suspend fun fetchPaginator(): Paginator<Post> {
        val fetch = database.adminFunctions()?.fetchUserByReports ?: return EmptyPaginator()
        return fetch(arrayOf(OrderAction.ConfirmOrder(Order.Desc), OrderAction.CancelOrder(Order.Desc)))
            .mapItems { user -> PlaceholderPost(user) }
            .decorate()
    }

    /** Opens the reports of the user whose placeholder post is opened or clicked. */
    private class ReportOpeningListener(
        private val inner: PostActionListener,
        private val activity: FragmentActivity,
    ) : PostActionListener by inner {
        override fun onPostOpened(post: ConcretePost) = openReports(post)

        override fun onPostClicked(post: ConcretePost) = openReports(post)

        private fun openReports(post: ConcretePost) {
            val placeholder = post.post as? PlaceholderPost ?: return
            ReportDetailActivity.startForUser(activity, placeholder.user)
        }
    }
}
