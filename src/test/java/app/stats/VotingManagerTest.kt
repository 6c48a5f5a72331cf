/*
 * Checks that a vote for a breed the classifier does not support is stored once in shared
 * preferences and blocks a second vote, and that a supported breed cannot be voted for.
 */
package app.stats

import android.content.Context
import app.breed.BreedRepository
import com.quarinex.scanner.activities.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Votes for breeds the classifier does not know yet. */
@RunWith(RobolectricTestRunner::class)
class VotingManagerTest {
    /**
     * Declared here so that Robolectric can build an activity with the app's base behaviour to
     * pass as the voting context.
     */
    class VotingActivity : BaseActivity()

    /**
     * Lazy, so the activity is built inside the test, after the singletons have been cleared.
     */
    private val activity by lazy { Robolectric.buildActivity(VotingActivity::class.java).create().get() }

    @Before
    fun freshSingletons() {
        // Clearing the static instance fields makes each test start with a new repository and a
        // new voting manager.
        for (singleton in listOf(BreedRepository::class.java, VotingManager::class.java)) {
            singleton.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    @Test
    fun voteForAnUnsupportedBreedCountsOnce() {
        val himalayan = BreedRepository.getInstance().getBreedByKey("himalayan")
        VotingManager.getInstance().voteForBreed(himalayan, activity)
        val votes = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.quarinex.catscanner.Voting.SHARED_PREFERENCES_FILE_NAME", Context.MODE_PRIVATE)
        // The vote count is stored under the breed key in a private preferences file.
        assertEquals(1, votes.getInt("himalayan", 0))
        assertFalse(VotingManager.getInstance().isVotingAvailable(himalayan))
        assertThrows(IllegalArgumentException::class.java) { VotingManager.getInstance().voteForBreed(himalayan, activity) }
    }

    @Test
    fun supportedBreedIsRefused() {
        val persian = BreedRepository.getInstance().getBreedByKey("persian")
        assertThrows(IllegalArgumentException::class.java) { VotingManager.getInstance().voteForBreed(persian, activity) }
    }
}
