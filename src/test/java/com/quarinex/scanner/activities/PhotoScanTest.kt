/*
 * Covers a photo scan from capture to its result screen, and the camera flip. readyToScan, offline
 * premium and photo mode set up a capture. The capture runs through InferenceActivity, and the
 * scan it saves in HistoryStore gets both bitmaps while the camera's photo is deleted. The last
 * test times the result screen's delay without premium.
 */
package com.quarinex.scanner.activities

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.camera.view.PreviewView
import app.notification.AppSettings
import com.quarinex.scanner.R
import com.quarinex.scanner.ai.siwalu.result
import com.quarinex.scanner.history.HistoryStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A photo taken in the app, saved, classified offline, and its result screen; the premium delay. */
@RunWith(RobolectricTestRunner::class)
class PhotoScanTest {

    @Test
    fun aPhotoIsSavedClassifiedAndItsResultOpened() {
        // Offline premium with video mode off makes the capture button take a photo that is
        // classified offline.
        readyToScan(jpegFile(2))
        offlinePremium()
        AppSettings.getInstance().disableVideoMode()
        val camera = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        scanUntil { camera.findViewById<PreviewView>(R.id.preview_view).controller }

        camera.findViewById<View>(R.id.captureButton).performClick()
        val inference = scanUntil { opened(InferenceActivity::class.java) }
        // The scan is read back from the inference intent so its timestamp can find the stored
        // entry later.
        val scan = HistoryStore.getEntryFromIntent(inference)
        Robolectric.buildActivity(InferenceActivity::class.java, inference).setup()
        // Either result screen may follow. resultScreenOf(entry) gives the expected one for this
        // entry.
        val next = scanUntil { opened(ResultActivity::class.java, MainActivity::class.java) }

        val entry = HistoryStore.getInstance().getEntry(scan.timestamp)
        assertEquals(resultScreenOf(entry), next.component!!.className)
        assertTrue(entry.isBitmapCroppedAvailable && entry.isBitmapHighQualityAvailable)
        RuntimeEnvironment.getApplication().contentResolver
            .query(scan.representingInputImageOrVideo.uri, null, null, null, null).use {
                assertEquals("the camera's photo is deleted", 0, it?.count ?: 0)
            }
    }

    @Test
    fun theFlashButtonComesBackWithTheRearCamera() {
        readyToScan(jpegFile(2))
        val camera = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        scanUntil { camera.findViewById<PreviewView>(R.id.preview_view).controller }
        val flash = camera.findViewById<View>(R.id.button_flash)
        val toggle = camera.findViewById<View>(R.id.cameraToggleButton)

        // Switching to the front camera hides the flash. Switching back is awaited until the
        // toggle is enabled again and the setting says rear camera, and only then is the flash
        // checked.
        toggle.performClick()
        scanUntil { flash.takeIf { it.visibility == View.GONE } } // the front camera has no flash
        toggle.performClick()
        scanUntil { toggle.takeIf { it.isEnabled && !AppSettings.getInstance().isFrontCameraEnabled } }

        assertEquals(View.VISIBLE, flash.visibility)
    }

    @Test
    fun withoutPremiumTheResultScreenOpensAfterThirteenSeconds() {
        val scan = savedScan(result("abyssinian" to 0.95))
        // The start is taken before openInference because the animation frames already advance the
        // clock.
        val start = SystemClock.uptimeMillis()
        openInference(scan) // its scan animation's frames already let time pass
        // Idles up to 12 s after the start. For example, if opening used 3000 ms, this idles 9000
        // ms. The result must not be open yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 12_000 - SystemClock.uptimeMillis()))
        assertNull(opened(ResultActivity::class.java))
        // Four more seconds reach 16 s after the start, past the 13 s delay, so the result screen
        // must have opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val resultIntent = opened(ResultActivity::class.java)!!

        // The result screen shows a title, and its breed page button opens BreedActivity.
        val result = Robolectric.buildActivity(ResultActivity::class.java, resultIntent).setup().get()
        assertTrue(result.findViewById<TextView>(R.id.resultTitle).text.isNotEmpty())
        result.findViewById<View>(R.id.breedPageButton).performClick()
        assertNotNull(opened(BreedActivity::class.java))
    }
}
