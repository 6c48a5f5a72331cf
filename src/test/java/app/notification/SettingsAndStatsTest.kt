/*
 * Checks that settings and process counters survive a simulated restart. Values are written
 * through the singletons, the singletons are discarded, and fresh instances must read the same
 * values back from shared preferences.
 */
package app.notification

import app.stats.ClassificationProcessStats
import app.stats.MainProcessStats
import com.quarinex.scanner.camera.FlashMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The user's settings and the run counters are kept in shared preferences across restarts. */
@RunWith(RobolectricTestRunner::class)
class SettingsAndStatsTest {

    /** A restart of the app: the singletons are built anew and read what was stored. */
    private fun restart() {
        // AppSettings and MainProcessStats keep their object in a private static field named
        // instance; setting it to null by reflection makes the next getInstance build a new one.
        // ClassificationProcessStats offers resetInstance for the same purpose.
        for (type in listOf(AppSettings::class.java, MainProcessStats::class.java)) {
            type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        ClassificationProcessStats.resetInstance()
    }

    @Test
    fun settingsAreKeptAcrossARestart() {
        val settings = AppSettings.getInstance()
        // Defaults on a first start are 10 frames, video mode on and downloads on Wi-Fi only.
        assertEquals(10, settings.framesNumber)
        assertTrue(settings.videoModeActive)
        assertTrue(settings.isDownloadWithWifiOnly)
        settings.framesNumber = 6
        settings.flashMode = FlashMode.AUTO
        settings.disableVideoMode()
        settings.enableFrontCamera()
        settings.setDownloadWithWifiOnly(false)
        settings.setPendingRetentionReminder("social")
        // Fewer than two frames are refused and change nothing.
        assertThrows(IllegalArgumentException::class.java) { settings.framesNumber = 1 }

        // Everything set above, except the refused frame count, must now come from storage.
        restart()
        val read = AppSettings.getInstance()
        assertEquals(6, read.framesNumber)
        assertEquals(FlashMode.AUTO, read.flashMode)
        assertFalse(read.videoModeActive)
        assertTrue(read.isFrontCameraEnabled)
        assertFalse(read.isDownloadWithWifiOnly)
        assertEquals("social", read.pendingRetentionReminder)
        // Null clears the pending reminder, and the cleared state reads back as null.
        read.setPendingRetentionReminder(null)
        assertEquals(null, read.pendingRetentionReminder)
    }

    @Test
    fun statsCountersAreKeptAcrossARestart() {
        restart() // this run's app: an earlier test's stats object holds that test's preferences
        ClassificationProcessStats.getInstance().incrementNumKilledBeforeFinished()
        ClassificationProcessStats.getInstance().incrementNumKilledBeforeFinished()
        assertFalse(MainProcessStats.getInstance().isIntroCompleted)
        MainProcessStats.getInstance().setIntroCompleted()

        restart()
        assertEquals(2, ClassificationProcessStats.getInstance().numKilledBeforeFinished)
        assertTrue(MainProcessStats.getInstance().isIntroCompleted)
        // classificationProcessInfo combines the main-process flag with the killed count written
        // through ClassificationProcessStats.
        assertEquals("mainProcessClassification=false, processesKilledBeforeFinished=2",
            AppSettings.getInstance().classificationProcessInfo)
    }
}
