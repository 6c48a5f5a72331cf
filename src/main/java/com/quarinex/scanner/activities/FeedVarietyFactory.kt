/*
 * Turns a class-name string into a concrete FeedVariety, and wraps post action listeners so that a
 * dialog goes with them. createFeedVariety forwards to a private when-expression. That expression
 * matches the string against each supported class's fully qualified name and passes the shared
 * database, listener and view holder factory to the chosen constructor. withDialog likewise
 * forwards to a private helper that pairs the listener with the dialog. Both public functions are
 * thin entry points, and all of the selection logic sits in the private functions.
 */
package com.quarinex.scanner.activities

import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import app.database.paging.EmptyPaginator
import app.feedback.Order
import app.feedback.OrderOutcome
import app.feedback.TimeSpan
import com.quarinex.scanner.adapter.FeedViewHolderFactory
import com.quarinex.scanner.gui.socialfeed.CallbackFeedVariety
import com.quarinex.scanner.gui.socialfeed.DatabaseFeedVariety
import com.quarinex.scanner.gui.socialfeed.FeedVariety
import com.quarinex.scanner.gui.socialfeed.PostOfTheDayFeedVariety
import com.quarinex.scanner.gui.socialfeed.RecentFeedVariety
import com.quarinex.scanner.gui.socialfeed.TrendingFeedVariety
import com.quarinex.scanner.gui.socialfeed.UserReportsFeedVariety
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.utils.logException

/**
 * Maps a fully qualified class name (of the tab list, feedVarietyClassNames and
 * loadAdminFeedVarieties) to a new feed variety. Unknown names are logged and then raise
 * IllegalArgumentException.
 */
fun createFeedVariety(
    feedVarietyClassName: String,
    db: Database,
    listener: PostActionListener,
    viewHolderFactory: FeedViewHolderFactory,
    activity: FragmentActivity
): FeedVariety {
    return createFeedVarietyOfClass(feedVarietyClassName, db, listener, viewHolderFactory, activity)
}

fun withDialog(postActionListener: PostActionListener, dialog: Dialog): PostActionListener {
    return createDialogListener(postActionListener, dialog)
}

private fun createFeedVarietyOfClass(
    className: String,
    db: Database,
    listener: PostActionListener,
    viewHolderFactory: FeedViewHolderFactory,
    activity: FragmentActivity
): FeedVariety {
    // Matching is exact string equality with qualifiedName, so a name left over from a renamed or
    // moved class falls through to the else branch.
    return when (className) {
        PostOfTheDayFeedVariety::class.qualifiedName -> {
            PostOfTheDayFeedVariety(db, listener, viewHolderFactory)
        }
        DatabaseFeedVariety::class.qualifiedName -> {
            DatabaseFeedVariety(db, listener, viewHolderFactory)
        }
        RecentFeedVariety::class.qualifiedName -> {
            RecentFeedVariety(db, listener, viewHolderFactory)
        }
        TrendingFeedVariety::class.qualifiedName -> {
            // Only the trending variety takes a time span, and it is fixed here at TimeSpan.of(3,
            // 0, 0, 0) rather than supplied by the caller.
            val timeSpan = TimeSpan.of(3, 0, 0, 0)
            TrendingFeedVariety(db, listener, viewHolderFactory, timeSpan)
        }

        CallbackFeedVariety::class.qualifiedName -> {
            // The lambda is only built here and runs when the variety invokes it. It asks for
            // accepted and rejected reports, both descending. A null adminFunctions, a null
            // fetchPostReports or a null result each yield an EmptyPaginator, so the variety never
            // receives null.
            val callback =  suspend {
                db.adminFunctions()?.fetchPostReports?.invoke(
                    arrayOf<OrderOutcome>(
                        OrderOutcome.OrderAccepted(Order.Desc),
                        OrderOutcome.OrderRejected(Order.Desc)
                    ),
                    null
                ) ?: EmptyPaginator()
            }
            CallbackFeedVariety(db, callback, listener, viewHolderFactory)
        }
        UserReportsFeedVariety::class.qualifiedName -> {
            // Only UserReportsFeedVariety receives the hosting activity.
            UserReportsFeedVariety(db, listener, activity, viewHolderFactory)
        }
        else -> {
            throw IllegalArgumentException("Tried to create feed variety with invalid class name.")
                .also { logException(it) }
        }
    }
}

/**
 * Nothing here touches the dialog itself; DismissingPostActionListener receives both the original
 * listener and the dialog.
 */
private fun createDialogListener(postActionListener: PostActionListener, dialog: Dialog): PostActionListener {
    return DismissingPostActionListener(postActionListener, dialog)
}
