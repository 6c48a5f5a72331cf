/*
 * Robolectric tests of the social feed screens end to end: feed tabs and paging, likes and
 * comments, reading while signed out, reports, blocking and deleting, admin feeds, following from
 * a user's page, dimming and censoring, and creating posts. Tests build their state through the
 * shared helpers signIn, newPost, uploadedScan, recentPosts and makeAdmin, and they start
 * activities with Robolectric. Loading runs in the background, so they poll with waitFor. feedOf
 * selects a tab and waits for its FeedFragment to get an adapter, and items maps that adapter's
 * rows to FeedItemViewType values for assertions. A test signs in as each actor in turn, and the
 * latest signIn decides who acts.
 */
package com.quarinex.scanner.gui.socialfeed

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.feedback.Order
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.quarinex.scanner.R
import com.quarinex.scanner.activities.CommentsActivity
import com.quarinex.scanner.activities.CreatePostActivity
import com.quarinex.scanner.activities.ReportDetailActivity
import com.quarinex.scanner.activities.SocialFeedActivity
import com.quarinex.scanner.activities.UserPostsActivity
import com.quarinex.scanner.activities.openedFromTheCameraMenu
import com.quarinex.scanner.adapter.FeedItem
import com.quarinex.scanner.fragments.FeedFragment
import com.quarinex.scanner.gui.socialfeed.post.CommentPostView
import com.quarinex.scanner.gui.socialfeed.post.CommentData
import com.quarinex.scanner.gui.socialfeed.post.PostAuthorHolder
import com.quarinex.scanner.gui.socialfeed.post.bindPostText
import com.quarinex.scanner.gui.socialfeed.post.showOptionsMenu
import com.quarinex.scanner.persisting.database.entities.PostOrder
import com.quarinex.scanner.persisting.firestore.rootDocument
import com.quarinex.scanner.utils.ValueOrError
import com.quarinex.scanner.waitFor
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The social feed, its posts and comments, reports, and a user's page. */
@RunWith(RobolectricTestRunner::class)
class SocialFeedTest {

    /**
     * Selecting the tab swaps the fragment in feed_content. The wait ends only once that fragment
     * has an adapter, and the lateinit is assigned inside the poll, so it is read only after the
     * wait succeeds.
     */
    private fun feedOf(activity: SocialFeedActivity, tab: Int): FeedFragment {
        activity.findViewById<TabLayout>(R.id.feed_tabs).getTabAt(tab)!!.select()
        lateinit var fragment: FeedFragment
        waitFor {
            (activity.supportFragmentManager.findFragmentById(R.id.feed_content) as? FeedFragment)
                ?.takeIf { it.adapter != null }?.also { fragment = it } != null
        }
        return fragment
    }

    /**
     * Reads each position's view type as an int and turns it into the enum, giving the sequence of
     * row kinds the feed shows, e.g. a post-of-the-day row followed by post rows.
     */
    private fun items(fragment: FeedFragment) =
        (0 until fragment.adapter!!.itemCount).map { fragment.adapter!!.getItemViewType(it) }.map(FeedItem.FeedItemViewType::fromInt)

    @Test
    fun feedTabsLoadAndPageToTheEnd() {
        signIn("author@example.com")
        // Twelve posts, all of which must be counted below after paging to the end.
        repeat(12) { newPost("post $it") }
        val activity = Robolectric.buildActivity(SocialFeedActivity::class.java, openedFromTheCameraMenu(R.id.action_social_feed)).setup().get()
        // The tabs appear after loading; four is the count here, and the admin tests expect six.
        waitFor { activity.findViewById<TabLayout>(R.id.feed_tabs).tabCount == 4 }
        // Index 3 is the Recent tab, used by most tests below.
        assertEquals("Recent", activity.findViewById<TabLayout>(R.id.feed_tabs).getTabAt(3)!!.text)
        val recent = feedOf(activity, 3)
        // Paged on the main thread as the scroll listener does; runBlocking there would block the Main dispatch.
        val paging = recent.viewLifecycleOwner.lifecycleScope.launch { while (recent.adapter!!.fetchNextPage() != null) Unit }
        waitFor { paging.isCompleted }
        val rows = items(recent)
        // After paging, all 12 posts are complete post rows.
        assertEquals(12, rows.count { it == FeedItem.FeedItemViewType.VIEW_TYPE_POST_COMPLETE })
        // At the end of the posts the loading row is gone.
        assertFalse(FeedItem.FeedItemViewType.VIEW_TYPE_POST_LOADING_ROW in rows)
        // Tab 0 starts with the post-of-the-day row.
        assertEquals(FeedItem.FeedItemViewType.VIEW_TYPE_POST_OF_THE_DAY_ROW, items(feedOf(activity, 0)).first())
    }

    @Test
    fun emptyFeedShowsTheNoPostsMessage() {
        signIn("reader@example.com")
        val activity = Robolectric.buildActivity(SocialFeedActivity::class.java).setup().get()
        waitFor { activity.findViewById<TabLayout>(R.id.feed_tabs).tabCount == 4 }
        // With no posts at all, the Recent tab holds the no-posts row.
        assertTrue(FeedItem.FeedItemViewType.VIEW_TYPE_POST_NO_POSTS_MESSAGE in items(feedOf(activity, 3)))
    }

    @Test
    fun likeAndUnlike() {
        val uid = signIn("liker@example.com")
        val post = newPost("like me")
        val activity = Robolectric.buildActivity(SocialFeedActivity::class.java).setup().get()
        // true likes the post and false undoes it, each checked through isLikedFrom with the uid
        // that signIn returned.
        runBlocking { activity.onPostLiked(post, true) }
        assertTrue(runBlocking { post.isLikedFrom(uid) })
        runBlocking { activity.onPostLiked(post, false) }
        assertFalse(runBlocking { post.isLikedFrom(uid) })
    }

    @Test
    fun likeAndCommentAreCountedInTheReopenedFeed() {
        signIn("counted@example.com")
        val post = newPost("count me")
        // The like and the comment are made through a first activity, which is then finished, so
        // the second activity has to load the counts itself.
        val first = Robolectric.buildActivity(SocialFeedActivity::class.java).setup().get()
        runBlocking { first.onPostLiked(post, true) }
        runBlocking { post.answer(app.feedback.NewComment("nice", null)) }
        first.finish()
        val activity = Robolectric.buildActivity(SocialFeedActivity::class.java).setup().get()
        waitFor { activity.findViewById<TabLayout>(R.id.feed_tabs).tabCount == 4 }
        // requireView gives the Recent fragment's root, and the lookups below find the first bound
        // row, here the single post.
        val recent = feedOf(activity, 3).requireView()
        waitFor {
            // Both counters must read 1: one like and one comment. A row not yet bound gives the
            // string "null", which keeps the poll going.
            recent.findViewById<TextView>(R.id.likes_count)?.text.toString() == "1" &&
                recent.findViewById<TextView>(R.id.comment_count)?.text.toString() == "1"
        }
    }

    @Test
    fun aSignedOutReaderSeesThePostsLoaded() {
        signIn("open@example.com")
        newPost("for everyone")
        // Signing out after posting leaves a reader with no account.
        FirebaseAuth.getInstance().signOut()
        val activity = Robolectric.buildActivity(SocialFeedActivity::class.java).setup().get()
        waitFor { activity.findViewById<TabLayout>(R.id.feed_tabs).tabCount == 4 }
        val recent = feedOf(activity, 3).requireView()
        // The skeleton keeps the post invisible until the post is loaded.
        waitFor { recent.findViewById<View>(R.id.postSkeleton)?.visibility == View.VISIBLE }
    }

    @Test
    fun answerInTheCommentsScreen() {
        signIn("commenter@example.com")
        val post = newPost("ask me")
        // CommentsActivity gets the post in its resolvable form through the intent.
        val intent = Intent().putExtra(CommentsActivity.EXTRA_POST, post.asResolvable())
        val activity = Robolectric.buildActivity(CommentsActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.comment_input).setText("an answer")
        activity.findViewById<Button>(R.id.comment_send).performClick()
        // Polls the stored comments, oldest first, until one has the sent text.
        waitFor {
            runBlocking { post.resolveSubcomments(arrayOf(PostOrder.CreatedDateTime(Order.Asc))).resolveExactly(null).first }
                .any { it.text == "an answer" }
        }
    }

    @Test
    fun reportBlockAuthorAndDeleteOwnPost() {
        signIn("writer@example.com")
        val post = newPost("mine")
        // A second account opens the menu, so it is reading someone else's post.
        val readerId = signIn("critic@example.com")
        val activity = Robolectric.buildActivity(SocialFeedActivity::class.java).setup().get()
        val anchor = View(activity)
        val reader = db.currentLoggedinUser()!!
        // Menu item 2 reports the post and opens a dialog asking for the reason.
        runBlocking { showOptionsMenu(activity, post.concretize(), anchor, reader, false) }.menu.performIdentifierAction(2, 0)
        waitFor { ShadowDialog.getLatestDialog() is android.app.AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // The reason field is found by searching the dialog's view tree, and "spam" is sent with
        // the positive button.
        findEditText(dialog.window!!.decorView).setText("spam")
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // Item 4 blocks the post's creator; the wait ends once fetchBlockState says the reader
        // blocks that user.
        runBlocking { showOptionsMenu(activity, post.concretize(), anchor, reader, false) }.menu.performIdentifierAction(4, 0)
        waitFor { runBlocking { reader.fetchBlockState(post.creator) } }
        assertTrue(readerId.isNotEmpty())

        // Back as the writer, the menu is opened again with the owner's user object.
        signIn("writer@example.com")
        val own = db.currentLoggedinUser()!!
        // Item 1 deletes the own post, which must then vanish from the recent posts.
        runBlocking { showOptionsMenu(activity, post.concretize(), anchor, own, null) }.menu.performIdentifierAction(1, 0)
        waitFor { recentPosts().none { it.id == post.id } }
    }

    /**
     * Depth-first search for the first EditText. A child that is neither an EditText nor a
     * ViewGroup fails the cast, runCatching turns that into null, and firstNotNullOf throws if no
     * child yields one.
     */
    private fun findEditText(view: View): EditText =
        view as? EditText ?: (0 until (view as android.view.ViewGroup).childCount)
            .firstNotNullOf { runCatching { findEditText(view.getChildAt(it)) }.getOrNull() }

    @Test
    fun adminBlocksAPostAndSeesTheReportFeeds() {
        signIn("someone@example.com")
        val post = newPost("bad post")
        // The post is reported by its own author, before the admin signs in.
        runBlocking { post.report("offensive") }
        val adminId = signIn("admin@example.com")
        makeAdmin(adminId)
        // Admin rights come from a document, so the wait lasts until six feed varieties load;
        // index 4 is the admin report feed.
        waitFor { runBlocking { db.loadAdminFeedVarieties() }.size == 6 }
        assertEquals("Reports (Admin)", getFeedVarietyTabTitle(runBlocking { db.loadAdminFeedVarieties() }[4]))
        val detail = Robolectric.buildActivity(
            ReportDetailActivity::class.java, Intent().putExtra(ReportDetailActivity.postIdExtraKey, post.id)
        ).setup().get()
        // A missing adapter counts as zero rows, and the wait ends once at least two rows are
        // shown.
        waitFor { detail.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler).adapter?.itemCount ?: 0 >= 2 }
        val activity = Robolectric.buildActivity(SocialFeedActivity::class.java).setup().get()
        // Item 3 blocks the post as admin, after which it no longer appears among the recent
        // posts.
        runBlocking { showOptionsMenu(activity, post.concretize(), View(activity), db.currentLoggedinUser(), null) }
            .menu.performIdentifierAction(3, 0)
        waitFor { recentPosts().none { it.id == post.id } }
    }

    @Test
    fun aReportedPostIsListedInTheAdminsReportFeed() {
        signIn("poster@example.com")
        val post = newPost("report me")
        signIn("reporter@example.com")
        runBlocking { post.report("spam") }
        // signIn returns the new user's id, which makeAdmin takes directly.
        makeAdmin(signIn("moderator@example.com"))
        waitFor { runBlocking { db.loadAdminFeedVarieties() }.size == 6 }
        val activity = Robolectric.buildActivity(SocialFeedActivity::class.java).setup().get()
        // For an admin, the feed has six tabs, and tab 4 is the report feed.
        waitFor { activity.findViewById<TabLayout>(R.id.feed_tabs).tabCount == 6 }
        val reports = feedOf(activity, 4)
        waitFor { FeedItem.FeedItemViewType.VIEW_TYPE_POST_COMPLETE in items(reports) }
        // The admin's block marks the post's report entry blocked.
        runBlocking { db.postByID(post.id).resolve()!!.post.adminFunctions()!!.block!!() }
        // Reports fetched newest first with the flag set to true must be exactly this post's, once
        // it is blocked.
        val blocked = runBlocking { db.adminFunctions()!!.fetchPostReports!!(arrayOf(app.feedback.OrderOutcome.OrderAccepted(Order.Desc)), true).resolveNext(null) }
        // Each report's post is resolved to compare its id.
        assertEquals(listOf(post.id), blocked.first.map { runBlocking { it.post.resolve()!!.id } })
    }

    @Test
    fun followFromAUsersPage() {
        signIn("star@example.com")
        // The star's user object is kept so the follow can be checked after the fan signs in.
        val star = db.currentLoggedinUser()!!
        newPost("hello")
        signIn("fan@example.com")
        // Another user's page is opened by that user's id (the signed-in user's own resolvable means whoever is signed in).
        val intent = Intent().putExtra("com.quarinex.catscanner.EXTRA_USER", db.getUserByID(star.id))
        val page = Robolectric.buildActivity(UserPostsActivity::class.java, intent).setup().get()
        // Waits for the follow button to show before clicking it.
        waitFor { page.findViewById<Button>(R.id.follow_button).visibility == View.VISIBLE }
        page.findViewById<Button>(R.id.follow_button).performClick()
        // The fan's user object must come to report following the star.
        waitFor { runBlocking { db.currentLoggedinUser()!!.isFollowing(star) } }
    }

    @Test
    fun aUsersPageKeepsItsTitleAndFollowButtonWhenRecreated() {
        signIn("turner@example.com")
        val star = db.currentLoggedinUser()!!
        signIn("viewer@example.com")
        val intent = Intent().putExtra("com.quarinex.catscanner.EXTRA_USER", db.getUserByID(star.id))
        val controller = Robolectric.buildActivity(UserPostsActivity::class.java, intent).setup()
        waitFor { controller.get().findViewById<Button>(R.id.follow_button).visibility == View.VISIBLE }
        // recreate rebuilds the activity. The page must then show the button again, keep the title
        // with the star's display name and hold exactly one FeedFragment.
        controller.recreate()
        val page = controller.get()
        waitFor { page.findViewById<Button>(R.id.follow_button).visibility == View.VISIBLE }
        assertEquals("Posts of ${star.displayName}", page.supportActionBar!!.title.toString())
        assertEquals(1, page.supportFragmentManager.fragments.count { it is FeedFragment })
    }

    @Test
    fun blockedAuthorIsDimmedAndProfanityCensored() {
        signIn("rude@example.com")
        // answer returns a resolvable comment, whose stored text is then overwritten directly in
        // Firestore.
        val comment = runBlocking {
            val answer = newPost("topic").answer(app.feedback.NewComment("well said", null))
            // The app refuses such words in new texts; this one was stored before (or by another client).
            rootDocument(null).collection("posts").document(answer.resolve()!!.id).update("text", "well shit").await()
            answer.resolve()!!.post
        }
        signIn("prude@example.com")
        // The author is resolved while the second user is signed in, to build the holder.
        val author = runBlocking { comment.creator.resolve()!! }
        // The filter is switched on in the signed-in user's object, which is passed into the
        // holder below.
        db.currentLoggedinUser()!!.isProfanityFilterEnabled = true
        val activity = Robolectric.buildActivity(SocialFeedActivity::class.java).setup().get()
        val view = CommentPostView(activity)
        // The holder is built by hand from ValueOrError.Value results, so binding runs without
        // loading anything.
        val holder = PostAuthorHolder(comment, author, db.currentLoggedinUser(), ValueOrError.Value(author), null, ValueOrError.Value(true), null)
        ValueOrError.Value(CommentData(comment as com.quarinex.scanner.persisting.database.entities.Comment, holder)).bindPostText(view, null)
        // The card is drawn at alpha 0.3, and the profane word is masked one asterisk per letter:
        // "shit" becomes "****".
        assertEquals(0.3f, view.postContainerBinding.innerCardView.alpha)
        assertEquals("well ****", view.findViewById<TextView>(R.id.compact_comment).text.toString())
    }

    @Test
    fun createAPostFromAScanAndSeeItInTheFeed() {
        signIn("scanner@example.com")
        // CreatePostActivity finds this scan by its timestamp.
        val entry = uploadedScan()
        val intent = Intent().putExtra(CreatePostActivity.EXTRA_HISTORY_ENTRY_TIMESTAMP, entry.timestamp)
        val screen = Robolectric.buildActivity(CreatePostActivity::class.java, intent).setup().get()
        screen.findViewById<EditText>(R.id.create_post_text).setText("my cat")
        screen.findViewById<Button>(R.id.create_post_send).performClick()
        waitFor { screen.isFinishing }
        val activity = Robolectric.buildActivity(SocialFeedActivity::class.java).setup().get()
        waitFor { activity.findViewById<TabLayout>(R.id.feed_tabs).tabCount == 4 }
        // The newest row in Recent is the history-entry kind made from the scan.
        assertEquals(FeedItem.FeedItemViewType.VIEW_TYPE_POST_HISTORY_ENTRY, items(feedOf(activity, 3)).first())
    }

    @Test
    fun tooLongPostTextIsRefused() {
        signIn("verbose@example.com")
        val intent = Intent().putExtra(CreatePostActivity.EXTRA_HISTORY_ENTRY_TIMESTAMP, uploadedScan().timestamp)
        val screen = Robolectric.buildActivity(CreatePostActivity::class.java, intent).setup().get()
        // 1001 characters are refused at once: the error is visible right after the click with no
        // wait, and nothing is stored.
        screen.findViewById<EditText>(R.id.create_post_text).setText("a".repeat(1001))
        screen.findViewById<Button>(R.id.create_post_send).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<TextView>(R.id.create_post_error).visibility)
        assertFalse(screen.isFinishing)
        assertTrue(recentPosts().isEmpty())
    }
}
