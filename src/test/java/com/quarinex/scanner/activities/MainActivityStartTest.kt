/*
 * Checks the app's start screen. On the first run, MainActivity starts IntroActivity. Once
 * readyToScan has prepared the device with a JPEG, a later run shows the camera preview and starts
 * nothing. If the camera permission is denied, the screen shows its no-permission panel and binds
 * no camera.
 */
package com.quarinex.scanner.activities

import android.app.NotificationManager
import android.view.View
import androidx.camera.view.PreviewView
import com.quarinex.scanner.R
import com.quarinex.scanner.ai.siwalu.OfflineClassifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's start; the intro on the first run, the camera screen on later runs. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun firstRunOpensTheIntroLaterRunsShowTheCamera() {
        // Preconditions: the offline classifier lists closed-world breed keys, and the default
        // notification channel exists.
        assertFalse(OfflineClassifier.getSupportedBreedKeysClosedWorld().isEmpty())
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("fcm_default_channel"))

        // On a fresh run, MainActivity forwards to the intro.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(IntroActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        readyToScan(jpegFile(1))
        val camera = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Polls until the preview has a controller with camera info.
        val preview = scanUntil { camera.findViewById<PreviewView>(R.id.preview_view).controller }
        assertNotNull(preview.cameraInfo)
        // nextStartedActivity already removed the intro's intent, so null means the second run
        // started nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun withoutTheCameraPermissionTheScreenAsksForIt() {
        readyToScan(jpegFile(1))
        // The permission is denied before the activity is built, so its first check already fails.
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        scanUntil { Unit }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_permission_panel).visibility)
        // Without the permission, no controller is bound to the preview.
        assertNull(activity.findViewById<PreviewView>(R.id.preview_view).controller)
    }
}
