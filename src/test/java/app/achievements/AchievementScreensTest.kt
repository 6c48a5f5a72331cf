/*
 * Robolectric tests that build the achievement popup and the breed collection screen, and start
 * the rating request from TipsActivity, then check the texts, badge states, dialogs and started
 * intents they produce. Each test signs a user in with the shared signIn helper or signs out,
 * passes CurrentUserResolvable as the user extra where a screen needs a user, and uses waitFor
 * wherever the screen fills in only after loading that user.
 */
package app.achievements

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.user.AuthUser
import com.google.firebase.auth.FirebaseAuth
import com.quarinex.scanner.R
import com.quarinex.scanner.activities.AchievementPopupActivity
import com.quarinex.scanner.activities.AchievementScanAllClosedActivity
import com.quarinex.scanner.activities.TipsActivity
import com.quarinex.scanner.gui.AchievementBadgeIcon
import com.quarinex.scanner.gui.BreedBadgeIcon
import com.quarinex.scanner.gui.socialfeed.signIn
import com.quarinex.scanner.notification.CurrentUserResolvable
import com.quarinex.scanner.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The achievement popup screen, the breed collection screen and the rating request. */
@RunWith(RobolectricTestRunner::class)
class AchievementScreensTest {

    /**
     * A getter, so the application is read again on each use rather than kept from an earlier
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun thePopupShowsTheAchievementAndForAUserWhetherItIsUnlocked() {
        // With no user extra the popup shows only the achievement's own data, and the texts are
        // already set after setup, so no waiting is needed.
        val intent = Intent(app, AchievementPopupActivity::class.java)
            .putExtra("com.quarinex.catscanner.ACHIEVEMENT_ID", "firstPost")
        val popup = Robolectric.buildActivity(AchievementPopupActivity::class.java, intent).setup().get()
        assertEquals("First post", popup.findViewById<TextView>(R.id.titleView).text)
        assertEquals("30 XP", popup.findViewById<TextView>(R.id.xpView).text)
        assertEquals("Share a scan with the community.", popup.findViewById<TextView>(R.id.descriptionView).text)

        // The likes badge has no description; for a user who has not unlocked it, it is faded.
        signIn("popup@example.com")
        // The same intent is reused: putExtra replaces the id, so this second popup shows "likes"
        // for the signed-in user.
        intent.putExtra("com.quarinex.catscanner.ACHIEVEMENT_ID", "likes")
            .putExtra("com.quarinex.catscanner.EXTRA_USER", CurrentUserResolvable())
        val forUser = Robolectric.buildActivity(AchievementPopupActivity::class.java, intent).setup().get()
        // With a user the popup fills in asynchronously, so the test waits for the title before
        // reading the other views.
        waitFor { forUser.findViewById<TextView>(R.id.titleView).text.isNotEmpty() }
        assertEquals(View.GONE, forUser.findViewById<View>(R.id.descriptionLabel).visibility)
        // An alpha of 0.5 is the faded look of a badge the user has not unlocked.
        assertEquals(0.5f, forUser.findViewById<AchievementBadgeIcon>(R.id.badgeIcon).alpha)
    }

    @Test
    fun theBreedCollectionScreenShowsTheProgressAndTheScannedBreeds() {
        signIn("pokemon@example.com")
        // Two breeds are recorded before the screen opens, so the progress reads 2 of 12 and two
        // badges should be activated.
        AuthUser.getCurrentUser()!!.stats.apply { addScannedBreed("abyssinian"); addScannedBreed("bengal") }
        val intent = Intent(app, AchievementScanAllClosedActivity::class.java)
            .putExtra("com.quarinex.catscanner.EXTRA_USER", CurrentUserResolvable())
        val screen = Robolectric.buildActivity(AchievementScanAllClosedActivity::class.java, intent).setup().get()
        val grid = screen.findViewById<RecyclerView>(R.id.breedsList)
        waitFor { grid.adapter != null }

        assertEquals("2 of 12 breeds scanned", screen.findViewById<TextView>(R.id.progressText).text)
        assertEquals("1,000 XP", screen.findViewById<TextView>(R.id.xpText).text)
        assertEquals(12, grid.adapter!!.itemCount)
        // A RecyclerView creates its child views only on layout, so the grid is measured and laid
        // out at 1080 by 4000 pixels, enough height for the badges to be counted below.
        grid.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 4000)
        // Activated badges are the scanned breeds; with abyssinian and bengal recorded, the other
        // ten stay unactivated.
        val activated = (0 until grid.childCount).map { grid.getChildAt(it) as BreedBadgeIcon }.count { it.isActivated }
        assertEquals(2, activated)
    }

    @Test
    fun theBreedCollectionScreenLeftBeforeItsUserLoadedOpensAgain() {
        // Opened (as from the reminder) while no user is signed in yet; the screen waits for one.
        FirebaseAuth.getInstance().signOut()
        // Signed out before the screen is built, so CurrentUserResolvable has no user to resolve
        // yet.
        val intent = Intent(app, AchievementScanAllClosedActivity::class.java)
            .putExtra("com.quarinex.catscanner.EXTRA_USER", CurrentUserResolvable())
        val screen = Robolectric.buildActivity(AchievementScanAllClosedActivity::class.java, intent).setup()
        // Pausing and resuming before anyone signs in checks that the screen still loads once a
        // user appears after it was left and reopened.
        screen.pause().resume()
        signIn("quick@example.com")
        val grid = screen.get().findViewById<RecyclerView>(R.id.breedsList)
        // The adapter being set shows the screen picked up the user who signed in after it was
        // resumed.
        waitFor { grid.adapter != null }
        assertEquals(12, grid.adapter!!.itemCount)
    }

    @Test
    fun theRatingRequestComesAfterFiveScansAndAgreeingUnlocksItsAchievement() {
        signIn("fan@example.com")
        val stats = AuthUser.getCurrentUser()!!.stats
        val activity = Robolectric.buildActivity(TipsActivity::class.java).setup().get()
        // Four scans are below the threshold of five, so showRatingRequest shows no dialog.
        repeat(4) { stats.recordScan(null) }
        stats.showRatingRequest(activity)
        assertNull(ShadowDialog.getLatestDialog())

        // The fifth scan reaches the threshold; the dialog now appears and clicking its positive
        // button agrees.
        stats.recordScan(null)
        stats.showRatingRequest(activity)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted to the main thread, including the activities it starts.
        shadowOf(Looper.getMainLooper()).idle()
        // Drains every started intent: one must be an ACTION_VIEW and one the popup for the
        // rateApp achievement.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(started.any { it.action == Intent.ACTION_VIEW })
        assertTrue(started.any { it.getStringExtra("com.quarinex.catscanner.ACHIEVEMENT_ID") == "rateApp" })
        assertTrue(AuthUser.getCurrentUser()!!.gamingProfile.achievements["rateApp"]!!.isUnlocked)

        // Once agreed, the user is not asked again.
        ShadowDialog.reset()
        // ShadowDialog was reset, so a null latest dialog shows that no new request was shown
        // after agreeing.
        stats.showRatingRequest(activity)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
