package app.resolvable2

import android.content.Context
import android.content.Intent
import app.notification.PushNotification
import app.notification.PushNotification.NotificationAction
import com.quarinex.scanner.activities.MainActivity
import com.quarinex.scanner.activities.ReportDetailActivity
import com.quarinex.scanner.activities.UserPostsActivity
import com.quarinex.scanner.persisting.database.Database

/**
 * Builds the intent that a tap on a push notification opens, from the notification's
 * [PushNotification.toAction]:
 *  - a post (like, comment, post of the day, bundle) opens the signed-in user's posts scrolled to it;
 *  - a reported post or user opens its admin report page;
 *  - new followers open the signed-in user's posts page (the profile);
 *  - without a user to show, the app's start screen opens.
 */
object PushNotificationHandler {

    private const val EXTRA_USER = "com.quarinex.catscanner.EXTRA_USER"
    private const val EXTRA_USER_FEED_SHOW_ITEM = "com.quarinex.catscanner.EXTRA_USER_FEED_SHOW_ITEM"

    suspend fun handle(notification: PushNotification, context: Context, database: Database): Intent {
        val intent = when (val action = notification.toAction(database)) {
            is NotificationAction.ShowPost -> if (notification.moderationRequired) {
                Intent(context, ReportDetailActivity::class.java)
                    .putExtra(ReportDetailActivity.postIdExtraKey, action.getPostID())
            } else {
                Intent(context, UserPostsActivity::class.java)
                    .putExtra(EXTRA_USER, CurrentUserReference())
                    .putExtra(EXTRA_USER_FEED_SHOW_ITEM, PostReference(action.getPostID()))
            }

            is NotificationAction.ShowProfile -> action.getUserID()?.let {
                Intent(context, ReportDetailActivity::class.java).putExtra(ReportDetailActivity.userIdExtraKey, it)
            }

            is NotificationAction.ShowFollower -> action.getUserID()?.let {
                Intent(context, UserPostsActivity::class.java).putExtra(EXTRA_USER, UserReference(it))
            }
        } ?: Intent(context, MainActivity::class.java)
        // Started from a notification, outside of any task of the app.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
}
