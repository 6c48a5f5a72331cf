/*
 * Robolectric tests that drive scans, posts, likes, follows and the stats counters of the
 * signed-in user, and check which achievement popups open, the XP totals and what is written to
 * the stored user document. The scan helper goes through the inference and result screens as a
 * premium user, while popups() drains the started activities, so each call returns only the popups
 * opened since the previous one. Thresholds and streaks are also driven directly through
 * user.stats and gamingProfile.unlockAvailable, without any screen.
 */
package app.achievements

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.user.AuthUser
import app.user.flavorDocument
import com.quarinex.scanner.R
import com.quarinex.scanner.activities.AchievementPopupActivity
import com.quarinex.scanner.activities.CreatePostActivity
import com.quarinex.scanner.activities.ResultActivity
import com.quarinex.scanner.activities.SocialFeedActivity
import com.quarinex.scanner.activities.UserPostsActivity
import com.quarinex.scanner.activities.openInference
import com.quarinex.scanner.activities.opened
import com.quarinex.scanner.activities.savedScan
import com.quarinex.scanner.ai.siwalu.result
import com.quarinex.scanner.gui.socialfeed.db
import com.quarinex.scanner.gui.socialfeed.recentPosts
import com.quarinex.scanner.gui.socialfeed.signIn
import com.quarinex.scanner.gui.socialfeed.uploadedScan
import com.quarinex.scanner.shopping.PremiumVariant
import com.quarinex.scanner.shopping.payInTheStore
import com.quarinex.scanner.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** Scans, posts, likes and follows unlock achievements with XP and a popup; the stats are stored with the user. */
@RunWith(RobolectricTestRunner::class)
class AchievementsTest {

    /**
     * Throws when no user is signed in; each test signs in before reading it.
     */
    private val user get() = AuthUser.getCurrentUser()!!

    /** The achievement ids of the popups opened since the last call (other screens are dropped). */
    private fun popups(): List<String> {
        // The main looper is idled first so popups posted but not yet started are included.
        ShadowLooper.idleMainLooper()
        // nextStartedActivity removes each intent it returns, so intents are consumed, and screens
        // other than the popup are dropped with them.
        return generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .filter { it.component?.className == AchievementPopupActivity::class.java.name }
            .map { it.getStringExtra("com.quarinex.catscanner.ACHIEVEMENT_ID")!! }.toList()
    }

    /**
     * Scans a stored image whose result is [recognitions] (for a premium user, whose result opens
     * at once) and opens the result screen it leads to, where the scan's popups show; returns the
     * texts shown over that screen's content (the XP rewards).
     */
    private fun scan(vararg recognitions: Pair<String, Double>): List<String> {
        payInTheStore(PremiumVariant.LIFETIME)
        openInference(savedScan(result(*recognitions)))
        // 200 ms of looper time lets the inference finish and the result screen be started before
        // its intent is taken with opened().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // Built only up to start, so the hierarchy listener is in place before postCreate and
        // resume, when the reward texts are added.
        val screen = Robolectric.buildActivity(ResultActivity::class.java, opened(ResultActivity::class.java)).create().start()
        val shownOver = mutableListOf<String>()
        screen.get().findViewById<ViewGroup>(android.R.id.content).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            // Only TextViews added directly to the content view are recorded; the XP reward is one
            // such text.
            override fun onChildViewAdded(parent: View?, child: View?) { if (child is TextView) shownOver += child.text.toString() }
            override fun onChildViewRemoved(parent: View?, child: View?) = Unit
        })
        screen.postCreate(null).resume().visible()
        // Runs work posted during resume so the texts it adds are present in the returned list.
        ShadowLooper.idleMainLooper()
        return shownOver
    }

    @Test
    fun aFirstScanUnlocksItsAchievementWithXpAndIsStoredWithTheUser() {
        signIn("first@example.com")
        scan("abyssinian" to 0.95)

        // popups() consumes what it returns, so later calls in a test see only newer popups.
        assertEquals(listOf("scanFirstClosed"), popups())
        // 50 for the new breed, 5 for a breed of this app's animal, 50 for the achievement.
        assertEquals(105, user.gamingProfile.totalXP)
        val stored = flavorDocument("siwaluUser", user.id)
        // The user document is written asynchronously, so the test waits for numFinishedRuns to
        // reach 1 before reading the rest; numbers come back as Long, hence 1L and 105L.
        waitFor { (stored.get().result.get("stats") as Map<*, *>?)?.get("numFinishedRuns") == 1L }
        val stats = stored.get().result.get("stats") as Map<*, *>
        assertEquals(1L, stats["numStartedRuns"])
        assertTrue((stats["scannedBreedInfos"] as Map<*, *>).containsKey("abyssinian"))
        val profile = stored.get().result.get("gamingProfile") as Map<*, *>
        assertEquals(105L, profile["totalXP"])
        assertTrue((profile["unlockedAchievements"] as Map<*, *>).containsKey("scanFirstClosed"))
    }

    @Test
    fun newBreedsOfALaterScanEarnXpShownAsAReward() {
        signIn("collector@example.com")
        scan("abyssinian" to 0.95)
        // The XP after the first scan, so the second scan's gain is measured on its own.
        val xp = user.gamingProfile.totalXP

        // A breed below 20 % confidence does not count.
        assertEquals(listOf("+100 XP"), scan("bengal" to 0.6, "persian" to 0.3, "sphynx" to 0.1))
        // Expected gain: 50 each for bengal and persian, sphynx at 0.1 being dropped, plus 5 for
        // the scan, so 105 in total, while the reward text shows only the 100.
        assertEquals(xp + 100 + 5, user.gamingProfile.totalXP)
        // Abyssinian stays from the first scan; sphynx is absent.
        assertEquals(setOf("abyssinian", "bengal", "persian"), user.stats.scannedBreeds.keys)
    }

    @Test
    fun aFirstPostALikeAndAFollowUnlockTheirAchievements() {
        signIn("star@example.com")
        // Star is kept as the user to follow later; signing in as fan then makes fan the current
        // user for the post, the like and the follow.
        val star = db.currentLoggedinUser()!!
        signIn("fan@example.com")
        // The timestamp of this scan tells CreatePostActivity which scan the post is made from.
        val entry = uploadedScan()

        val create = Robolectric.buildActivity(CreatePostActivity::class.java,
            Intent().putExtra(CreatePostActivity.EXTRA_HISTORY_ENTRY_TIMESTAMP, entry.timestamp)).setup().get()
        create.findViewById<EditText>(R.id.create_post_text).setText("my cat")
        create.findViewById<Button>(R.id.create_post_send).performClick()
        // The screen finishes once the post has been sent.
        waitFor { create.isFinishing }
        // The popup opens over the screen that comes next.
        val feed = Robolectric.buildActivity(SocialFeedActivity::class.java).setup().get()
        // The firstPost popup is checked only after the feed is set up, as it opens over that
        // screen.
        assertEquals(listOf("firstPost"), popups())

        runBlocking { feed.onPostLiked(recentPosts().first(), true) }
        assertEquals(listOf("likes"), popups())

        val page = Robolectric.buildActivity(UserPostsActivity::class.java,
            Intent().putExtra("com.quarinex.catscanner.EXTRA_USER", db.getUserByID(star.id))).setup().get()
        waitFor { page.findViewById<Button>(R.id.follow_button).visibility == View.VISIBLE }
        page.findViewById<Button>(R.id.follow_button).performClick()
        // Following finishes asynchronously; numFollowedUsers reaching 1 marks it done.
        waitFor { user.stats.numFollowedUsers == 1 }
        assertEquals(listOf("follower"), popups())
        // One term per unlocked achievement in the order unlocked: firstPost 30 (as its popup
        // shows), then likes and follower.
        assertEquals(30 + 10 + 20, user.gamingProfile.totalXP)
    }

    @Test
    fun anAchievementUnlocksOnceAtItsThreshold() {
        signIn("counter@example.com")
        // Nine recorded scans leave scanCount locked; the tenth below reaches its threshold.
        repeat(9) { user.stats.recordScan(null) }
        assertFalse(user.gamingProfile.unlockAvailable().any { it.id == "scanCount" })

        user.stats.recordScan(null)
        assertEquals(listOf("scanCount"), user.gamingProfile.unlockAvailable().map { it.id })
        // A fresh user, so all 100 XP come from scanCount.
        assertEquals(100, user.gamingProfile.totalXP)
        // Already unlocked: nothing more to unlock, no XP twice.
        assertTrue(user.gamingProfile.unlockAvailable().isEmpty())
        // tryUnlock returns false for an achievement that is already unlocked and adds no XP.
        assertFalse(user.gamingProfile.achievements["scanCount"]!!.tryUnlock(null))
        assertEquals(100, user.gamingProfile.totalXP)
    }

    @Test
    fun scansOnDaysInARowMakeAStreakAndAGapStartsItAnew() {
        signIn("streak@example.com")
        // statsForDb is edited directly to set the last scan day and the streak before each scan.
        val stats = user.stats.statsForDb
        val now = System.currentTimeMillis()
        // Today as a day number in local time: the milliseconds shifted by the zone offset, then
        // cut to whole days, on the scale the test writes into lastScanDay.
        val today = java.util.concurrent.TimeUnit.MILLISECONDS.toDays(now + java.util.TimeZone.getDefault().getOffset(now)).toInt()

        // Last scan two days ago leaves a day's gap, so the next scan restarts the streak at 1.
        stats.lastScanDay = today - 2
        stats.scanStreakDays = 2
        user.stats.recordScan(null)
        assertEquals(1, user.stats.scanStreakDays)

        // Last scan yesterday: the first scan today raises 2 to 3, and the second on the same day
        // leaves it at 3.
        stats.lastScanDay = today - 1
        stats.scanStreakDays = 2
        user.stats.recordScan(null)
        user.stats.recordScan(null)
        assertEquals(3, user.stats.scanStreakDays)
        // Three scans in this test leave scanCount locked, so reaching a streak of 3 makes only
        // scanStreak available.
        assertEquals(listOf("scanStreak"), user.gamingProfile.unlockAvailable().map { it.id })
    }
}
