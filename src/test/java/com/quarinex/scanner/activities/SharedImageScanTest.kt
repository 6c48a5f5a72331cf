/*
 * Robolectric tests of scans started from images that other apps share, and of the rescan offered
 * when nothing was found. Each test builds MainActivity or InferenceActivity from an intent it
 * makes itself. scanUntil then advances the looper and runs the started services until the
 * expected next screen has been queued. That screen's intent is read back through HistoryStore or
 * used to build the next activity, so a whole flow runs screen by screen.
 */
package com.quarinex.scanner.activities

import android.content.Intent
import android.net.Uri
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.quarinex.scanner.R
import com.quarinex.scanner.ai.siwalu.result
import com.quarinex.scanner.history.HistoryStore
import com.theartofdev.edmodo.cropper.CropImageActivity
import media.InputSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Images shared into the app are scanned; when nothing was found, the crop dialog, crop and rescan. */
@RunWith(RobolectricTestRunner::class)
class SharedImageScanTest {

    @Test
    fun sharedImagesStartAScan() {
        readyToScan(null)
        // Two MediaStore images sent the way a share of several images arrives, as a list under
        // EXTRA_STREAM.
        val shared = Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(galleryImage(3), galleryImage(4)))
        Robolectric.buildActivity(MainActivity::class.java, shared).setup()

        val entry = HistoryStore.getEntryFromIntent(scanUntil { opened(InferenceActivity::class.java) })
        // One input per shared image, in order, each marked as coming from another app.
        assertEquals(listOf(InputSource.OTHER_APP, InputSource.OTHER_APP), entry.originalInputMedia.map { it.source })
    }

    @Test
    fun aSharedImageThatCannotBeReadCancelsTheScan() {
        readyToScan(null)
        // The temp file is deleted right away, so the URI points at a file that no longer exists.
        val gone = Uri.fromFile(jpegFile(3).apply { delete() })
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, gone)).setup()
        // The inference screen is built from the intent MainActivity queued, as Android would
        // start it.
        val scan = Robolectric.buildActivity(InferenceActivity::class.java, scanUntil { opened(InferenceActivity::class.java) }).setup().get()

        // takeIf gives null while the screen is not finishing, which keeps scanUntil looping until
        // it finishes.
        scanUntil { scan.isFinishing.takeIf { it } }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_inference_cancelled), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nothingFoundOffersTheCropAndScansTheCroppedImage() {
        readyToScan(null)
        // A stored result of only "nothing" (0.9), so resultScreenOf sends this scan back to
        // MainActivity.
        openInference(savedScan(result("nothing" to 0.9)))
        val emptyResult = scanUntil { opened(MainActivity::class.java) }

        // MainActivity opened with the empty result's intent is what shows the crop offer dialog.
        val main = Robolectric.buildActivity(MainActivity::class.java, emptyResult).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val cropRequest = scanUntil { shadowOf(main).nextStartedActivity } // the dialog's click is posted
        assertEquals(CropImageActivity::class.java.name, cropRequest.component!!.className)
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropRequest).setup().get()
        // The crop screen's button is found by its text. single() fails the test if there is no
        // such view or more than one.
        val cropButton = ArrayList<android.view.View>().also {
            crop.window.decorView.findViewsWithText(it, main.getString(com.quarinex.scanner.R.string.btn_crop), android.view.View.FIND_VIEWS_WITH_TEXT)
        }.single() as Button
        cropButton.performClick()
        // The crop screen's result code and intent are handed back to MainActivity, as
        // onActivityResult would get them.
        shadowOf(main).receiveResult(cropRequest, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        val rescan = HistoryStore.getEntryFromIntent(scanUntil { opened(InferenceActivity::class.java) })
        assertTrue(rescan.representingInputImageOrVideo.isCropped)
    }
}
