/*
 * Robolectric tests of video scans. The first test sets up a camera whose recording is a small
 * temp file, with offline premium, video mode and 3 frames. It watches the camera controller's
 * events while the capture button records, registers decoded frames for the recorded URI, and then
 * runs the inference screen to its next screen. The second test makes the decoder throw for a
 * stored video entry and expects the scan to be cancelled with a toast. Frames must be registered
 * before the inference screen is built, since that screen is what reads them.
 */
package com.quarinex.scanner.activities

import android.net.Uri
import android.view.View
import androidx.camera.view.PreviewView
import androidx.lifecycle.lifecycleScope
import app.notification.AppSettings
import com.quarinex.scanner.R
import com.quarinex.scanner.ai.siwalu.picture
import com.quarinex.scanner.camera.CameraController
import com.quarinex.scanner.camera.CameraEvent
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.history.HistoryStore
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import media.InputImageOrVideo
import media.InputSource
import media.VideoInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** A 5 s video recorded in the app; its frames (as many as the settings say) are classified. */
@RunWith(RobolectricTestRunner::class)
class VideoScanTest {

    @Test
    fun aVideoIsRecordedAndItsFramesClassified() {
        // The camera records into this temp file. Its content is plain text, so the frames the
        // decoder returns come only from the addFrame calls below.
        readyToScan(File.createTempFile("camera", ".mp4").apply { writeText("video") })
        offlinePremium()
        AppSettings.getInstance().enableVideoMode()
        // 3 frames is the count checked on the stored entry below.
        AppSettings.getInstance().setFramesNumber(3)
        val camera = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // scanUntil returns only a non-null value, so this waits until the camera screen has
        // attached a controller to its preview.
        scanUntil { camera.findViewById<PreviewView>(R.id.preview_view).controller }
        // The camera's events, as the camera screen's controller passes them on.
        val controller = MainActivity::class.java.getDeclaredField("cameraController").apply { isAccessible = true }.get(camera) as CameraController
        val events = mutableListOf<Any>()
        // The collection runs on the activity's lifecycle scope, which advances as scanUntil idles
        // the main looper.
        controller.states.onEach { events += it }.launchIn(camera.lifecycleScope)

        camera.findViewById<View>(R.id.captureButton).performClick()
        val inference = scanUntil { opened(InferenceActivity::class.java) }
        // Exactly one Start and then one Finalize, in that order. Any other video capture event
        // fails the check.
        assertEquals(listOf(CameraEvent.VideoCaptureEvent.Start::class, CameraEvent.VideoCaptureEvent.Finalize::class),
            events.filterIsInstance<CameraEvent.VideoCaptureEvent>().map { it::class })
        val video = HistoryStore.getEntryFromIntent(inference).representingInputImageOrVideo
        // The frames the decoder finds in the recorded video, 2 s apart (3 frames over at most 6 s).
        for (i in 0 until 3) {
            // Timestamps in microseconds: 0, 2 000 000 and 4 000 000, so the frames sit at 0 s, 2
            // s and 4 s.
            ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), video.uri, i * 2_000_000L, picture(i + 1, 320, 240))
        }
        Robolectric.buildActivity(InferenceActivity::class.java, inference).setup()
        // Either screen is accepted here. The check at the end compares it with the one
        // resultScreenOf expects for the stored result.
        val next = scanUntil { opened(ResultActivity::class.java, MainActivity::class.java) }

        // Reloaded from the store by timestamp, so it holds what the classification saved and not
        // the entry read before inference ran.
        val entry = HistoryStore.getInstance().getEntry(HistoryStore.getEntryFromIntent(inference).timestamp)
        assertTrue(video.isVideo)
        assertEquals(3, entry.nClassifiableImages)
        assertEquals(resultScreenOf(entry), next.component!!.className)
    }

    @Test
    fun aVideoTheDecoderCannotOpenCancelsTheScan() {
        readyToScan(null)
        val video = Uri.fromFile(File.createTempFile("camera", ".mp4").apply { writeText("video") })
        // The exception is keyed to the data source built from this URI, so only this video fails
        // to open.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video), IllegalArgumentException("setDataSource failed"))
        // Persisted first, so the inference screen can find the entry by its timestamp.
        val scan = openInference(HistoryEntry(arrayOf<InputImageOrVideo>(VideoInput(video, InputSource.CAMERA))).apply { persist() })

        scanUntil { scan.isFinishing.takeIf { it } }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_inference_cancelled), ShadowToast.getTextOfLatestToast())
    }
}
