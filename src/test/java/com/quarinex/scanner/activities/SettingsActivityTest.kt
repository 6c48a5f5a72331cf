/*
 * Tests of the settings screen under Robolectric, run against a local offline data server that is
 * started before each test and stopped after it. Each test first sets premium and connectivity,
 * then opens the screen and clicks its switches. Robolectric does not run services on its own, so
 * runDownloadService hands every queued DownloadService command to a freshly created service.
 * waitFor then lets the main looper and real time pass until the screen shows the expected text.
 */
package com.quarinex.scanner.activities

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.notification.AppSettings
import com.quarinex.scanner.R
import com.quarinex.scanner.services.DownloadService
import com.quarinex.scanner.services.goOnline
import com.quarinex.scanner.shopping.PremiumVariant
import com.quarinex.scanner.shopping.payInTheStore
import com.xw.repo.BubbleSeekBar
import download.DownloadState
import offline.OfflineDataInfo
import offlinedataserver.OfflineDataServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The settings screen, with the offline data download from the server replacement. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * Set by startServer before every test, so each test gets its own server and no test reuses
     * one.
     */
    private lateinit var server: OfflineDataServer

    @Before
    fun startServer() {
        server = OfflineDataServer.startForApp()
    }

    @After
    fun stopServer() {
        server.stop()
        // Removes any URL override left in the JVM's system properties, including the dead address
        // failedDownloadIsShown sets, so it cannot carry into later tests.
        System.clearProperty(OfflineDataServer.URL_PROPERTY)
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are laid out and
     * clickable when this returns.
     */
    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /** Runs the commands the app sent to DownloadService, as Android would. */
    private fun runDownloadService() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // nextStartedService removes one intent per call and gives null when the queue is empty.
        // That null ends the sequence, so each queued command runs exactly once, in the order it
        // was sent.
        generateSequence { app.nextStartedService }.forEach {
            // Each command gets a new service instance with flags 0 and start id 1.
            Robolectric.buildService(DownloadService::class.java, it).create().startCommand(0, 1)
        }
    }

    private fun waitFor(condition: () -> Boolean) {
        // A wall-clock deadline of 10 s. The download runs off the main thread, so real time has
        // to pass and not only looper time.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            // Idling runs the UI updates posted so far, and the sleep gives background threads
            // time to post more.
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // One more idle after the condition holds, so work posted alongside the matching text also
        // runs before the assertions.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun offlineDataDownloadsWhereTheClassifierReadsIt() {
        payInTheStore(PremiumVariant.LIFETIME)
        goOnline()
        val activity = open()
        // Clicking R.id.adsSwitch is what turns offline mode on in this test, as the next
        // assertion checks.
        activity.findViewById<SwitchCompat>(R.id.adsSwitch).performClick()
        assertTrue(AppSettings.getInstance().isOfflineModeActive)
        // Turning offline mode on only queues a DownloadService command, and nothing downloads
        // until it is run here.
        runDownloadService()

        // The screen says the data is ready once the service has unpacked it.
        val ready = activity.getString(R.string.msg_unpause_offline_data_download)
        waitFor { activity.findViewById<TextView>(R.id.progressText).text.toString() == ready }
        assertTrue(OfflineDataInfo.getDesiredOfflineDataInfo().isAvailable)
        // Every listed model file must exist with content. An empty file (length 0) fails the
        // check.
        assertTrue(OfflineDataInfo.getDesiredOfflineDataInfo().files.all { it.length() > 0 })

        // Wi-Fi only can be switched off.
        activity.findViewById<SwitchCompat>(R.id.offlineSwitch).performClick()
        // One click is expected to leave Wi-Fi only off, so the setting must start out on.
        assertFalse(AppSettings.getInstance().isDownloadWithWifiOnly)
    }

    @Test
    fun offlineModeStaysLockedWhileUnpaid() {
        goOnline()
        val activity = open()
        activity.findViewById<SwitchCompat>(R.id.adsSwitch).performClick()
        // Without premium, the same click leaves offline mode off.
        assertFalse(AppSettings.getInstance().isOfflineModeActive)
        // A null here means the click queued no DownloadService command at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.offlineSection).visibility)
    }

    @Test
    fun failedDownloadIsShown() {
        // A server that is gone.
        val gone = OfflineDataServer.start(OfflineDataServer.defaultFolder(), 0)
        // Port 0 lets the system pick a free port. The URL is recorded and the server stopped at
        // once, so requests to that address find nothing listening.
        System.setProperty(OfflineDataServer.URL_PROPERTY, gone.baseUrl())
        gone.stop()
        payInTheStore(PremiumVariant.LIFETIME)
        goOnline()
        val activity = open()
        activity.findViewById<SwitchCompat>(R.id.adsSwitch).performClick()
        runDownloadService()

        val failed = activity.getString(R.string.h_offline_mode_download_failed)
        waitFor { activity.findViewById<TextView>(R.id.statusText).text.toString() == failed }
        // The service's own status must agree with the text on the screen.
        assertEquals(DownloadState.FAILED, DownloadService.getDownloadStatus())
        assertFalse(OfflineDataInfo.getDesiredOfflineDataInfo().isAvailable)
    }

    @Test
    fun frameCountAndPremiumButton() {
        val activity = open()
        // This test pins that 40 on the frame seek bar stores 8 frames.
        activity.findViewById<BubbleSeekBar>(R.id.frameSeekBar).setProgress(40f)
        assertEquals(8, AppSettings.getInstance().framesNumber)

        activity.findViewById<Button>(R.id.buyPremiumButton).performClick()
        assertEquals(ShoppingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
