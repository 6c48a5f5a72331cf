/*
 * Checks that the unpaid state keeps ads and shopping on and offline mode locked. It also checks
 * that a lifetime purchase through payInTheStore unlocks offline mode, turns ads and shopping off,
 * and weights votes.
 */
package com.quarinex.scanner.shopping

import app.breed.BreedRepository
import app.notification.AppSettings
import app.stats.VotingManager
import android.content.Context
import com.quarinex.scanner.activities.BaseActivity
import com.quarinex.scanner.ads.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The premium checks other jobs rest on: unpaid keeps ads and locks; a purchase lifts them. */
@RunWith(RobolectricTestRunner::class)
class PremiumStateTest {
    /**
     * A bare BaseActivity subclass, needed only because voteForBreed takes an activity.
     */
    class PlainActivity : BaseActivity()

    @Before
    fun freshSingletons() {
        /**
         * Sets the static instance field of both singletons to null by reflection before each
         * test, so getInstance builds them anew instead of carrying state over.
         */
        for (singleton in listOf(BreedRepository::class.java, VotingManager::class.java)) {
            singleton.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    @Test
    fun unpaidKeepsAdsAndOfflineModeLocked() {
        // Idles the main looper so start-up work posted there runs before the state is read.
        ShadowLooper.idleMainLooper()
        AppSettings.getInstance().setIsOfflineModeActive(true)
        // Without premium, the setter is expected to leave offline mode off.
        assertFalse(AppSettings.getInstance().isOfflineModeActive)
        assertTrue(AdManager.getInstance().isAdsEnabled)
        assertFalse(ShoppingManager.state().isPremium())
        assertTrue(ShoppingManager.instance.isShoppingEnabled)
    }

    @Test
    fun lifetimePurchaseUnlocksPremium() {
        payInTheStore(PremiumVariant.LIFETIME)
        AppSettings.getInstance().setIsOfflineModeActive(true)
        assertTrue(AppSettings.getInstance().isOfflineModeActive)
        assertFalse(AdManager.getInstance().isAdsEnabled)
        assertFalse(ShoppingManager.instance.isShoppingEnabled)

        val himalayan = BreedRepository.getInstance().getBreedByKey("himalayan")
        VotingManager.getInstance().voteForBreed(himalayan, Robolectric.buildActivity(PlainActivity::class.java).create().get())
        val votes = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.quarinex.catscanner.Voting.SHARED_PREFERENCES_FILE_NAME", Context.MODE_PRIVATE)
        // A single premium vote is expected to be stored as 5 under the breed key in the voting
        // preferences.
        assertEquals(5, votes.getInt("himalayan", 0))
    }
}
