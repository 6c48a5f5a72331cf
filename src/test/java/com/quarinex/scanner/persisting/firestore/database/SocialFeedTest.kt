/*
 * Drives the social feed through FirestoreDatabase. Posts are either written straight into the
 * backend with stored or created through sendNewPost with send. They are read back through paged
 * fetches, user and id lookups, the post of the day, change flows, comments, likes and admin
 * functions. A paged result is a pair of items and a paginator for the next page; the end is
 * reached when that paginator is null or the page it yields has none. Flow checks start their
 * collector on the Unconfined dispatcher before acting and wait with a timeout.
 */
package com.quarinex.scanner.persisting.firestore.database

import android.graphics.Bitmap
import app.feedback.NewComment
import app.feedback.Order
import app.feedback.OrderOutcome
import app.feedback.PostDraft
import app.feedback.PostType
import app.feedback.TimeFrame
import app.user.AuthUser
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.database.InvalidPostChoice
import com.quarinex.scanner.persisting.database.LoginOnlyFeature
import com.quarinex.scanner.persisting.database.PostingWithoutAcceptingGuidelines
import com.quarinex.scanner.persisting.database.SocialFeed
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.PostOrder
import com.quarinex.scanner.persisting.database.entities.TopLevelPost
import com.quarinex.scanner.persisting.firestore.AdminInfoDocumentPath
import com.quarinex.scanner.persisting.firestore.ImageStoragePaths
import com.quarinex.scanner.persisting.firestore.PostDocumentPath
import com.quarinex.scanner.persisting.firestore.PostReportDocumentPath
import com.quarinex.scanner.persisting.firestore.SimpleDay
import com.quarinex.scanner.persisting.firestore.documentReference
import com.quarinex.scanner.persisting.firestore.rootDocument
import com.quarinex.scanner.persisting.firestore.dbobjects.AgeLabel
import com.quarinex.scanner.persisting.firestore.dbobjects.DBAdminInfoProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostOfTheDayProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostReportIndexProperties
import com.quarinex.scanner.persisting.firestore.resolvable.DayResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.UserResolvable
import com.quarinex.scanner.utils.LocaleUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The social feed's posts through the app's database (Firestore and Storage replacements). */
@RunWith(RobolectricTestRunner::class)
class SocialFeedTest {

    /**
     * Casts the app's database to FirestoreDatabase to reach its feed methods. The getter reads it
     * anew on every use.
     */
    private val db get() = MainApp.getInstance().getDatabase() as FirestoreDatabase

    /**
     * Signs in by email and idles the main looper for the auth callbacks. It logs AuthUser in
     * unless a non-anonymous user is already current. By default it records guidelines acceptance,
     * and it returns the user id, which send writes as creatorID.
     */
    private fun signIn(acceptGuidelines: Boolean = true): String {
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("poster@test.example", "secret")
        ShadowLooper.idleMainLooper()
        if (AuthUser.getCurrentUser()?.isAnonymous != false) AuthUser.login(AuthUser(auth.currentUser!!))
        // Without an accepted date, sendNewPost throws PostingWithoutAcceptingGuidelines, as the
        // validation test shows.
        if (acceptGuidelines) AuthUser.getCurrentUser()!!.setGuidelinesAcceptedDate(Date())
        return AuthUser.getCurrentUser()!!.id
    }

    /**
     * Builds a complete post with the given text and one blank 32x32 image tagged with the single
     * breed bengal.
     */
    private fun draft(text: String?) = PostDraft.NewCompletePost(
        text, null,
        PostDraft.NewCompletePost.ImageBreedCombo(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), setOf("bengal"))
    )

    /**
     * The !! calls make the test fail if sending resolves to no post or to a post that is not
     * top-level.
     */
    private fun send(text: String): TopLevelPost = runBlocking { db.sendNewPost(draft(text)).resolve()!!.topLevelPost!! }

    /** A post document as the backend keeps it. */
    private fun stored(id: String, creator: String, likes: Int, age: AgeLabel = AgeLabel.Now, blocked: Boolean = false) = runBlocking {
        // Writes the document directly under the given id, bypassing sendNewPost so tests set
        // likes, age and blocking themselves. Age is stored as its label string, with zero
        // comments and one image reference.
        PostDocumentPath.documentReference(id).set(
            DBPostProperties(
                creatorID = creator, type = "completePost", age = age.asString(), isBlocked = blocked,
                likeCount = likes, subcommentCount = 0, images = listOf("image")
            )
        ).await()
    }

    /**
     * Keeps only the ids of a page's items and drops its paginator.
     */
    private fun <T : Post> ids(page: Pair<List<T>, Paginator<T>?>) = page.first.map { it.id }

    /**
     * Three current posts, one a week old and one blocked are stored. In the day frame by likes
     * descending, pages of two give b (9) and a (5), then c (1), then nothing. The month frame
     * adds the week-old post (99) at the top. The blocked post never appears.
     */
    @Test
    fun topLevelPostsComePageByPageByOrderAndTimeFrame() = runBlocking {
        stored("a", "u1", 5)
        stored("b", "u1", 9)
        stored("c", "u2", 1)
        stored("older", "u1", 99, age = AgeLabel.Week)
        stored("blocked", "u1", 50, blocked = true)

        val first = db.fetchPosts(arrayOf(PostOrder.LikeCount(Order.Desc)), TimeFrame.Day).resolveNext(2)
        assertEquals(listOf("b", "a"), ids(first))
        val second = first.second!!.resolveNext(2)
        assertEquals(listOf("c"), ids(second))
        // The end counts when either the second page has no paginator or the page after it has
        // none.
        assertNull(second.second?.resolveNext(2)?.second)

        // resolveNext(null) is expected to return all four visible posts in a single page.
        val month = db.fetchPosts(arrayOf(PostOrder.LikeCount(Order.Desc)), TimeFrame.Month).resolveNext(null)
        assertEquals(listOf("older", "b", "a", "c"), ids(month))
    }

    /**
     * postsOfUser filters by creator, so only a belongs to u1. postByID returns the stored like
     * count and resolves to null for an unknown id.
     */
    @Test
    fun postsOfAUserAndAPostByItsId() = runBlocking {
        stored("a", "u1", 5)
        stored("c", "u2", 1)

        val ofU1 = db.postsOfUser(UserResolvable("u1"), arrayOf(PostOrder.CreatedDateTime(Order.Desc)), listOf(PostType.CompletePost))
        assertEquals(listOf("a"), ofU1.resolveNext(null).first.map { it.id })
        assertEquals(5, db.postByID("a").resolve()!!.completePost!!.likeCount)
        assertNull(db.postByID("missing").resolve())
    }

    /**
     * At first only yesterday's entry exists, so postOfTheDay for today is expected to fall back
     * to it. Once today's entry is written, it takes precedence.
     */
    @Test
    fun thePostOfTheDayFallsBackToYesterdays() = runBlocking {
        stored("today", "u1", 1)
        stored("yesterday", "u1", 1)
        val language = LocaleUtils.getDeviceLanguage()
        // Calendar arithmetic handles month and year boundaries, so yesterday is correct on the
        // first day of a month too.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        // The day document is keyed by day and language, so it uses the same device language as
        // the lookup.
        DayResolvable(SimpleDay(yesterday), language).dbDocument.set(DBPostOfTheDayProperties("yesterday")).await()

        assertEquals("yesterday", db.postOfTheDay(Date()).resolve()!!.id)

        DayResolvable(SimpleDay(Date()), language).dbDocument.set(DBPostOfTheDayProperties("today")).await()
        assertEquals("today", db.postOfTheDay(Date()).resolve()!!.id)
    }

    /**
     * An Arabic default locale may format date digits in Arabic script. The document is written
     * under a raw path with a US-formatted day, and the lookup must still find it.
     */
    @Test
    fun thePostOfTheDayIsFoundOnADeviceWithArabicDigits() = runBlocking {
        stored("today", "u1", 1)
        val default = Locale.getDefault()
        Locale.setDefault(Locale("ar", "EG"))
        try {
            // Locale.US pins ASCII digits in the yyyy-MM-dd key.
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
            rootDocument(null).collection("postOfTheDay").document(day).collection("languages")
                .document(LocaleUtils.getDeviceLanguage()).set(DBPostOfTheDayProperties("today")).await()
            assertEquals("today", db.postOfTheDay(Date()).resolve()!!.id)
        } finally {
            Locale.setDefault(default)
        }
    }

    /**
     * Sending is expected to store creator, text, breeds and one image id, and to place the
     * full-size image under the user's path. The day's change flow should emit Added for the new
     * post and then Refresh.
     */
    @Test
    fun aNewPostIsUploadedWrittenAndShownAtOnce() = runBlocking {
        val uid = signIn()
        // take(2) ends the collection after exactly two changes. Starting the collector eagerly on
        // Unconfined subscribes it before send runs.
        val changes = async(Dispatchers.Unconfined) { db.topLevelPostChangeFlow(emptyArray(), TimeFrame.Day).take(2).toList() }

        val post = send("My cat")

        val document = PostDocumentPath.documentReference(post.id).get().await()
        assertEquals(uid, document.get("creatorID"))
        assertEquals("My cat", document.get("text"))
        assertEquals(listOf("bengal"), document.get("breeds"))
        val imageID = (document.get("images") as List<*>).single() as String
        // metadata throws if the full-size image object is absent, so this line asserts that it
        // exists.
        ImageStoragePaths.storageRef(Triple(uid, imageID, ImageStoragePaths.ImageSize.FULL_SIZE)).metadata.await()
        val shown = withTimeout(5_000) { changes.await() }
        assertEquals(post.id, (shown[0] as SocialFeed.Change.Added).post.id)
        assertEquals(SocialFeed.Change.Refresh, shown[1])
        // With no orders, the day frame is expected to hold only the new post.
        assertEquals(listOf(post.id), ids(db.fetchPosts(emptyArray(), TimeFrame.Day).resolveNext(null)))
    }

    /**
     * The Added change carries the post as shown right after sending. Its first update is expected
     * to be the stored version, with the same id and a null image on its complete post.
     */
    @Test
    fun aNewPostShownAtOnceGetsItsStoredVersionOnceWritten() = runBlocking {
        signIn()
        val refreshed = async(Dispatchers.Unconfined) {
            val added = db.topLevelPostChangeFlow(emptyArray(), TimeFrame.Day).first() as SocialFeed.Change.Added
            added.post.post.updateFlow().first()
        }

        val post = send("My cat")

        val shown = withTimeout(5_000) { refreshed.await() }
        assertEquals(post.id, shown.post.id)
        assertNull(shown.completePost!!.image)
    }

    /**
     * The first call has no signed-in user yet and still throws InvalidPostChoice for 1001
     * characters, so text validation comes before the login check. The login check in turn comes
     * before the guidelines check.
     */
    @Test
    fun aPostNeedsValidTextALoginAndTheGuidelines() {
        assertThrows(InvalidPostChoice::class.java) { runBlocking { db.sendNewPost(draft("x".repeat(1001))) } }
        assertThrows(LoginOnlyFeature::class.java) { runBlocking { db.sendNewPost(draft("Hello")) } }
        signIn(acceptGuidelines = false)
        assertThrows(PostingWithoutAcceptingGuidelines::class.java) { runBlocking { db.sendNewPost(draft("Hello")) } }
    }

    /**
     * Two comments answer a post, and an empty comment is rejected. The stored comment points to
     * its post through parentID. Paging one at a time in ascending creation order yields both
     * texts over two pages, then the end.
     */
    @Test
    fun commentsAnswerAPostAndComePageByPage() = runBlocking {
        signIn()
        val post = send("Which breed?")

        val first = post.answer(NewComment("A bengal", null)).resolve()!!
        // This answer is not resolved; only its effect on the pages is checked.
        post.answer(NewComment("Or an abyssinian", null))
        assertThrows(InvalidPostChoice::class.java) { runBlocking { post.answer(NewComment("", null)) } }

        assertEquals(post.id, PostDocumentPath.documentReference(first.id).get().await().get("parentID"))
        val page1 = post.resolveSubcomments(arrayOf(PostOrder.CreatedDateTime(Order.Asc))).resolveNext(1)
        val page2 = page1.second!!.resolveNext(1)
        // Comparing as a set keeps the test independent of the two comments' order.
        assertEquals(setOf("A bengal", "Or an abyssinian"), (page1.first + page2.first).map { it.text }.toSet())
        assertNull(page2.second?.resolveNext(1)?.second)
    }

    /**
     * like and unlike are expected to update the like count to 1 and then 0. The liked state for
     * the user should flow as false, true, false.
     */
    @Test
    fun likesAreCountedAndTakenBack() = runBlocking {
        val uid = signIn()
        val post = send("Like me")
        // Both collectors start before like, so the initial false and both changes are caught.
        // take(3) then ends the state flow.
        val likedStates = async(Dispatchers.Unconfined) { post.isLikedFromFlow(uid).take(3).toList() }
        val shown = async(Dispatchers.Unconfined) { post.updateFlow().first() }

        post.like()
        val liked = withTimeout(5_000) { shown.await() }.topLevelPost!!
        assertEquals(1, liked.likeCount)
        assertTrue(post.isLikedFrom(uid))
        // Subscribes to the liked version before unlike, since unlike is called on that version.
        val unlikedShown = async(Dispatchers.Unconfined) { liked.updateFlow().first() }
        liked.unlike()
        assertEquals(0, withTimeout(5_000) { unlikedShown.await() }.topLevelPost!!.likeCount)
        assertFalse(post.isLikedFrom(uid))
        assertEquals(listOf(false, true, false), withTimeout(5_000) { likedStates.await() })
    }

    /**
     * An admin document granting all to the signed-in user unlocks adminFunctions. One post is
     * reported and its report index is written by hand. The test then checks the report, its meta
     * info and the report listing, blocks that post and deletes the other, and finally expects an
     * empty day feed.
     */
    @Test
    fun adminsSeeReportsAndBlockOrDeletePosts() = runBlocking {
        val uid = signIn()
        AdminInfoDocumentPath.documentReference(uid).set(DBAdminInfoProperties(listOf("all"))).await()
        val post = send("Reported")
        val other = send("Deleted")
        post.report("spam")
        // The index with one distinct report is written directly; reportMetaInfos and
        // fetchPostReports read it.
        PostReportDocumentPath.documentReference(post.id)
            .set(DBPostReportIndexProperties(totalDistinctReports = 1, lastUpdate = Timestamp.now())).await()

        val admin = post.adminFunctions()!!
        // The admin members are nullable function values, hence the !! followed by a call.
        val report = admin.reports!!()!!.resolveNext(null).first.single()
        assertEquals("spam", report.reason)
        assertEquals(uid, report.reporter!!.id)
        assertEquals(1, admin.reportMetaInfos!!()!!.numberOfDistinctReports)
        val reported = db.adminFunctions()!!.fetchPostReports!!(arrayOf(OrderOutcome.OrderRejected(Order.Desc)), null)
        assertEquals(post.id, reported.resolveNext(null).first.single().post.resolve()!!.id)

        admin.block!!()
        other.adminFunctions()!!.delete!!()
        assertEquals(true, PostDocumentPath.documentReference(post.id).get().await().get("isBlocked"))
        assertNotNull(db.postByID(post.id).resolve()!!.post.blocked)
        assertEquals(true, PostDocumentPath.documentReference(other.id).get().await().get("deleted"))
        assertTrue(db.fetchPosts(emptyArray(), TimeFrame.Day).resolveNext(null).first.isEmpty())
    }
}
