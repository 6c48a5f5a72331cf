/*
 * Feeds data messages into AppFirebaseMessagingService and reads the posted notifications back
 * through the shadow NotificationManager. Post notifications are looked up by the hash of their
 * post id. Follower notifications use id 0 when nobody is signed in. A second test signs in
 * anonymously, checks that the user's own like posts nothing, and checks that a new token lands in
 * the user's statistic document.
 */
package com.quarinex.scanner.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.google.firebase.messaging.RemoteMessage
import com.quarinex.scanner.activities.MainActivity
import com.quarinex.scanner.activities.UserPostsActivity
import com.quarinex.scanner.signInAnonymously
import com.quarinex.scanner.statisticDocument
import com.quarinex.scanner.utils.HashUtils
import com.quarinex.scanner.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Push messages become notifications; a new token is registered. */
@RunWith(RobolectricTestRunner::class)
class AppFirebaseMessagingServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
    /**
     * JUnit makes a new test instance for each test, so each test gets a freshly set up service
     * and shadow.
     */
    private val service = Robolectric.setupService(AppFirebaseMessagingService::class.java)

    /**
     * Builds a message that carries only a data map, from which the service reads the kind and the
     * ids.
     */
    private fun push(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf(*data)).build())

    /**
     * Returns null when no notification has that id, so a missing one fails the equality check
     * instead of throwing.
     */
    private fun title(id: Int) = notifications.getNotification(id)?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    /**
     * Seven messages go in, but the two report kinds need an admin, so only five notifications are
     * expected.
     */
    @Test
    fun eachKindBecomesItsNotificationAndModerationIsOnlyForAdmins() {
        push("type" to "YourPostIsPostOfTheDay", "postID" to "p1")
        push("type" to "NewLike", "userID" to "u2", "postID" to "p2")
        push("type" to "NewComment", "postID" to "p3", "commentID" to "c1", "commentingUserID" to "u2")
        // A Bundle carries counts under the kind names, here 3 likes and 2 comments, which are
        // expected to merge into one title.
        push("type" to "Bundle", "postID" to "p4", "NewLike" to "3", "NewComment" to "2")
        push("type" to "NewFollower", "userID" to "u2")
        push("type" to "ReportedPost", "postID" to "p5")
        push("type" to "ReportedUser", "userID" to "u3")

        assertEquals("Your post is the post of the day!", title(HashUtils.hash("p1")))
        assertEquals("Someone liked your post.", title(HashUtils.hash("p2")))
        assertEquals("Someone commented on your post.", title(HashUtils.hash("p3")))
        assertEquals("Your post got 3 new likes and 2 new comments.", title(HashUtils.hash("p4")))
        // Without a signed-in user, follower notifications share id 0 and open the start screen.
        assertEquals("You have a new follower.", title(0))
        // savedIntent is the intent wrapped in the notification's PendingIntent, showing which
        // screen a tap opens.
        val tap = shadowOf(notifications.getNotification(0).contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        val postTap = shadowOf(notifications.getNotification(HashUtils.hash("p1")).contentIntent).savedIntent
        assertEquals(UserPostsActivity::class.java.name, postTap.component!!.className)
        assertTrue(postTap.hasExtra("com.quarinex.catscanner.EXTRA_USER_FEED_SHOW_ITEM"))
        // The reports are for admins only: nobody signed in is no admin.
        assertEquals(5, notifications.allNotifications.size)
    }

    @Test
    fun ownActionsAreDroppedAndANewTokenIsRegistered() {
        val uid = signInAnonymously()
        // The userID equals the signed-in user, which makes this the user's own like, so nothing
        // is posted.
        push("type" to "NewLike", "userID" to uid, "postID" to "p1")
        assertTrue(notifications.allNotifications.isEmpty())

        service.onNewToken("token-1")
        // Polls until the token list in the statistic document is exactly the new token.
        waitFor { statisticDocument(uid).get().result.get("pushTokens") == listOf("token-1") }
    }
}
