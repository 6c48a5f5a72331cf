/*
 * Drives a classification failure to its error screen. Lifetime premium plus offline mode without
 * the model files makes inference fail. The error screen's settings button opens SettingsActivity,
 * and its retry button reruns the same scan.
 */
package com.quarinex.scanner.activities

import android.view.View
import app.notification.AppSettings
import com.quarinex.scanner.R
import com.quarinex.scanner.exceptions.classificationfailed.ClassificationFailedBrokenModelFiles
import com.quarinex.scanner.shopping.PremiumVariant
import com.quarinex.scanner.shopping.payInTheStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** A failed classification (broken offline model files) opens the error screen; retry now and settings. */
@RunWith(RobolectricTestRunner::class)
class InferenceErrorTest {

    @Test
    fun brokenModelFilesOpenTheErrorScreenWhoseRetryRerunsTheScan() {
        // Lifetime premium and offline mode are both set, so the scan is classified offline, where
        // the model files are absent.
        payInTheStore(PremiumVariant.LIFETIME)
        AppSettings.getInstance().enableOfflineMode() // without the model files
        val entry = savedScan(null)
        openInference(entry)

        // Polls until the error screen is started. Its intent carries the exception and is reused
        // below to build that screen.
        val failure = scanUntil { opened(InferenceErrorActivity::class.java) }
        assertTrue(failure.getSerializableExtra("com.quarinex.catscanner.EXTRA_CLASSIFICATION_FAILED_EXCEPTION") is ClassificationFailedBrokenModelFiles)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_generic_error_retry_offline_files), ShadowToast.getTextOfLatestToast())

        val error = Robolectric.buildActivity(InferenceErrorActivity::class.java, failure).setup().get()
        error.findViewById<View>(R.id.settingsButton).performClick()
        assertNotNull(opened(SettingsActivity::class.java))
        // Settings is clicked first, so the next InferenceActivity start found comes from retry.
        // It carries the rerun flag and the original scan's timestamp.
        error.findViewById<View>(R.id.tryAgainButton).performClick()
        val rerun = opened(InferenceActivity::class.java)!!
        assertTrue(rerun.getBooleanExtra("com.quarinex.catscanner.EXTRA_RERUN", false))
        assertEquals(entry.timestamp, rerun.getLongExtra("com.quarinex.catscanner.EXTRA_RERUN_ORIGINAL_TIMESTAMP", 0))
    }
}
