/*
 * Robolectric tests of the rules around posting: a first post or comment waits on the community
 * guidelines dialog, one's own post gets an options menu, and a posting ban holds a post back.
 * Each test signs in through signInAs or signIn and drives CreatePostActivity, CommentsActivity or
 * showOptionsMenu as a user would. It then reads the stored state back: posts through recentPosts
 * or the post's subcomments, and acceptance through the user's flavor document. guidelinesDialog
 * waits for the dialog, so the button a test presses decides whether the text is sent.
 */
package com.quarinex.scanner.gui.socialfeed

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.feedback.Order
import app.user.flavorDocument
import app.user.signInAs
import com.quarinex.scanner.R
import com.quarinex.scanner.activities.CommentsActivity
import com.quarinex.scanner.activities.CreatePostActivity
import com.quarinex.scanner.activities.SocialFeedActivity
import com.quarinex.scanner.gui.socialfeed.post.showOptionsMenu
import com.quarinex.scanner.persisting.database.entities.PostOrder
import com.quarinex.scanner.utils.formatTodayOrDate
import com.quarinex.scanner.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Date

/** The community guidelines before a first post or comment, one's own post, a posting ban. */
@RunWith(RobolectricTestRunner::class)
class PostingRulesTest {

    /**
     * Polls until the latest dialog is a showing AlertDialog, since it may appear only after the
     * send click's work has run. It then asserts that the message is the guidelines text, so a
     * test never presses a button on some other dialog.
     */
    private fun guidelinesDialog(): AlertDialog {
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(dialog.context.getString(R.string.guidelines_message), shadowOf(dialog).message.toString())
        return dialog
    }

    /**
     * Reads the guidelinesAcceptedDate field from the user's document in the flavor's siwaluUser
     * collection; null means the acceptance was never recorded.
     */
    private fun guidelinesAcceptedDate(uid: String) = flavorDocument("siwaluUser", uid).get().result.get("guidelinesAcceptedDate")

    @Test
    fun aNewUserAcceptsTheGuidelinesAndPostsAScan() {
        // The account signed in here is expected to meet the guidelines dialog on its first send,
        // as the steps below assert.
        val me = signInAs("newcomer@example.org")
        // CreatePostActivity finds the scan to post by the history entry's timestamp.
        val intent = Intent().putExtra(CreatePostActivity.EXTRA_HISTORY_ENTRY_TIMESTAMP, uploadedScan().timestamp)
        val screen = Robolectric.buildActivity(CreatePostActivity::class.java, intent).setup().get()
        screen.findViewById<EditText>(R.id.create_post_text).setText("my first post")
        screen.findViewById<Button>(R.id.create_post_send).performClick()
        // Accepting lets the send go through, and the screen finishes once the post is stored.
        guidelinesDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { screen.isFinishing }
        // Exactly one post with the typed text must exist, and the acceptance must be recorded for
        // this user.
        assertEquals(listOf("my first post"), recentPosts().map { it.text })
        assertNotNull(guidelinesAcceptedDate(me.id))
    }

    @Test
    fun aCancelledAcceptanceSendsNoCommentAndKeepsTheDraft() {
        // Another account writes the post, so the comment below comes from a different user than
        // the post's author.
        signIn("host@example.com")
        val post = newPost("welcome")
        val me = signInAs("shy@example.org")
        val intent = Intent().putExtra(CommentsActivity.EXTRA_POST, post.asResolvable())
        val activity = Robolectric.buildActivity(CommentsActivity::class.java, intent).setup().get()
        val input = activity.findViewById<EditText>(R.id.comment_input)
        input.setText("hello")
        activity.findViewById<Button>(R.id.comment_send).performClick()
        // The negative button cancels the acceptance, and idling the main looper runs whatever the
        // dismissal posted before the checks.
        guidelinesDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The typed text stays in the input, so nothing of the draft is lost.
        assertEquals("hello", input.text.toString())
        // Reads the post's comments oldest first; the first component of the result is the comment
        // list, which must be empty.
        assertTrue(runBlocking { post.resolveSubcomments(arrayOf(PostOrder.CreatedDateTime(Order.Asc))).resolveExactly(null).first }.isEmpty())
        assertNull(guidelinesAcceptedDate(me.id))
    }

    @Test
    fun theOwnPostsMenuOffersTheOwnersDeleteAndNoBlock() {
        signIn("owner@example.com")
        newPost("mine")
        // single() asserts there is exactly one post and takes it as the feed loads it.
        val post = recentPosts().single()
        val activity = Robolectric.buildActivity(SocialFeedActivity::class.java).setup().get()
        val menu = runBlocking { showOptionsMenu(activity, post.concretize(), View(activity), db.currentLoggedinUser(), false) }.menu
        // Item id 1 is the delete entry, and id 4 must be absent;
        // reportBlockAuthorAndDeleteOwnPost uses id 4 to block an author.
        assertEquals(activity.getString(R.string.delete_post), menu.findItem(1).title.toString())
        assertNull(menu.findItem(4))
    }

    @Test
    fun aBannedUsersPostIsRefusedWithTheDate() {
        val poster = signInAs("banned@example.org")
        // The second account becomes admin and stays signed in, so it can set the ban on the
        // poster.
        makeAdmin(signInAs("moderator@example.org").id)
        // The ban ends one day from now: 24 * 60 * 60 * 1000 = 86,400,000 ms past the current
        // time.
        val until = Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000L)
        // The chain of !! asserts that the signed-in admin gets the admin functions and the ban
        // setter.
        runBlocking { db.getUserByID(poster.id).resolve()!!.adminFunctions()!!.forbidPostingUntil!!(until) }

        // With the guidelines accepted, only the ban keeps the post back.
        signIn("banned@example.org")
        val intent = Intent().putExtra(CreatePostActivity.EXTRA_HISTORY_ENTRY_TIMESTAMP, uploadedScan().timestamp)
        val screen = Robolectric.buildActivity(CreatePostActivity::class.java, intent).setup().get()
        screen.findViewById<EditText>(R.id.create_post_text).setText("I'm back")
        screen.findViewById<Button>(R.id.create_post_send).performClick()
        val error = screen.findViewById<TextView>(R.id.create_post_error)
        waitFor { error.visibility == View.VISIBLE }
        // The error shows the ban's end through formatTodayOrDate, filled into
        // posting_blocked_until.
        assertEquals(screen.getString(R.string.posting_blocked_until, until.formatTodayOrDate()), error.text.toString())
        // The screen stays open and no post is stored.
        assertFalse(screen.isFinishing)
        assertTrue(recentPosts().isEmpty())
    }
}
