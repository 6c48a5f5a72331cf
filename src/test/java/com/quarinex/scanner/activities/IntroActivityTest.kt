/*
 * Walks a first run through the intro. The test moves through the slides with the "Next" buttons
 * and grants the requested permissions by hand. It accepts the ad-consent dialog and returns a
 * successful login result, after which the intro finishes and is marked completed.
 */
package com.quarinex.scanner.activities

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import app.stats.MainProcessStats
import com.quarinex.scanner.R
import com.quarinex.scanner.ads.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The first run through the intro, with the permissions, the consent step and the login. */
@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {

    /**
     * Searches the view tree depth first and returns the first Button whose text equals the given
     * text, or null. Views that are neither buttons nor groups end that branch.
     */
    private fun View.button(text: String): Button? = when (this) {
        is Button -> takeIf { it.text == text }
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).button(text) }
        else -> null
    }

    @Test
    fun slidesPermissionsAndLoginCompleteTheIntro() {
        val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        val root = activity.window.decorView
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)

        // The first "Next" only moves to slide 1 and asks for nothing.
        root.button("Next")!!.performClick()
        assertEquals(1, pager.currentItem)
        // Leaving the second slide asks for the camera (and notifications).
        root.button("Next")!!.performClick()
        // Robolectric records the request instead of showing a dialog, so the test answers it
        // itself.
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        // One PERMISSION_GRANTED per requested permission, so the result array matches the
        // request's length.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        ShadowLooper.idleMainLooper()
        // The pager moves on only after the result is handled and the looper has run.
        assertEquals(2, pager.currentItem)
        // Then the ad consent form.
        val consent = ShadowDialog.getLatestDialog() as AlertDialog
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper() // the dialog posts the click
        // Accepting the consent form allows ads.
        assertTrue(AdManager.getInstance().isAdsAllowed)

        activity.findViewById<Button>(R.id.loginButton).performClick()
        val login = shadowOf(activity).nextStartedActivityForResult
        // The login screen is started for a result with request code 9833. Feeding RESULT_OK back
        // completes the intro and finishes the activity.
        assertEquals(9833, login.requestCode)
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, Intent())

        assertTrue(activity.isFinishing)
        assertTrue(MainProcessStats.getInstance().isIntroCompleted)
    }
}
