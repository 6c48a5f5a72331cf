/*
 * Runs a three-slide first-launch intro with skipping and the system back button disabled. It asks
 * for the camera permission (plus notifications on Android 13 and later) on the second slide, then
 * shows the ad consent form once the permission result arrives. The login and sign-up buttons
 * share one flow: a user already logged in non-anonymously moves straight on; otherwise
 * AuthManager starts a login whose result returns through onActivityResult. Both that result and
 * the done button lead to proceedAfterIntro, which may open the shopping screen before calling
 * finish. finish records the completed intro and schedules an analytics event.
 */
package com.quarinex.scanner.activities

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.github.appintro.AppIntro2
import com.github.appintro.AppIntroCustomLayoutFragment
import com.github.appintro.AppIntroPageTransformerType
import com.github.appintro.indicator.DotIndicatorController
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.ads.AdManager
import com.quarinex.scanner.utils.LogTags
import com.quarinex.scanner.utils.Logger
import config.AppInfo
import app.stats.AnalyticsLogger
import app.stats.MainProcessStats
import app.user.AuthManager
import app.user.AuthUser

class IntroActivity : AppIntro2() {

    private fun hideSystemUi() {
        // Sets sticky immersive mode: the status and navigation bars are hidden and reappear only
        // briefly after an edge swipe, while the layout flags lay content out as if the bars were
        // absent.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * Leaves the intro, first opening the shopping screen if the A/B test asks for it and the
     * user is not premium.
     */
    private fun proceedAfterIntro() {
        // The flag comes from remote config, so its value can differ between users.
        val showShoppingScreen = MainApp.app.remoteConfig.getBoolean("show_shopping_screen_after_tutorial")

        val tag = LogTags.tagFor(this)
        Logger.i(tag, "A/B test show_shopping_screen_after_tutorial: $showShoppingScreen")

        // Premium users never see the shopping screen, whatever the flag says.
        if (showShoppingScreen && !AppInfo.instance.isPremium) {
            ShoppingActivity.start(this)
        }
        // finish is reached in both branches; when started, the shopping screen opens while this
        // activity closes.
        finish()
    }

    /**
     * Starts the login flow, or — if the user is already logged in permanently — skips the
     * login screen and proceeds directly to the next screen.
     */
    private fun startLoginFlow() {
        // Anonymous users count as not logged in and go through the login flow.
        if (AuthUser.getCurrentUser() != null && !AuthUser.getCurrentUser()!!.isAnonymous) {
            Toast.makeText(this, R.string.auth_login_already_logged_in, Toast.LENGTH_SHORT).show()
            proceedAfterIntro()
            return
        }
        // The intro does not proceed here; it moves on when the login result arrives in
        // onActivityResult.
        AuthManager.getInstance().login(this)
    }

    override fun finish() {
        super.finish()
        Logger.i(LogTags.tagFor(this), "The user has completed the app intro.")
        // Every call to finish marks the intro as done, including the call made through
        // proceedAfterIntro.
        MainProcessStats.getInstance().setIntroCompleted()

        // Report the completed intro to analytics after a delay.
        Handler().postDelayed({
            Logger.i(LogTags.tagFor(this), "Delayed triggering app intro completion for Analytics.")
            AnalyticsLogger(MainApp.appContext).logAppIntroCompleted()
        }, 25000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 9833 are handed to AuthManager. The intro proceeds
        // afterwards whatever the login outcome.
        if (requestCode == 9833) {
            AuthManager.getInstance().handleActivityResult(
                this, requestCode, resultCode, data
            )
            proceedAfterIntro()
        }
    }

    /**
     * The view parameter is unused, and both buttons run the same flow.
     */
    fun onBtnLogin(view: View?) {
        Logger.i(LogTags.tagFor(this), "User wants to log in.")
        startLoginFlow()
    }

    fun onBtnSignUp(view: View?) {
        Logger.i(LogTags.tagFor(this), "User wants to sign up.")
        startLoginFlow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The cutout mode is set before super.onCreate so that, on Android 9 and later, the window
        // can draw into the short-edge display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        super.onCreate(savedInstanceState)
        setImmersive(true)
        hideSystemUi()
        // With skipping disabled here and the back button locked below, the user must page through
        // all slides to reach done.
        isSkipButtonEnabled = false

        addSlide(AppIntroCustomLayoutFragment.newInstance(R.layout.fragment_app_intro_tutorial))
        addSlide(AppIntroCustomLayoutFragment.newInstance(R.layout.fragment_app_intro_why_the_app_is_free))
        addSlide(AppIntroCustomLayoutFragment.newInstance(R.layout.fragment_app_intro_why_login_is_needed))

        val permissions = mutableListOf(Manifest.permission.CAMERA)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        // The permissions are asked on slide 2 and are not required, so the user can move on after
        // denying them.
        askForPermissions(permissions.toTypedArray(), 2, false)

        setTransformer(AppIntroPageTransformerType.Parallax())
        isSystemBackButtonLocked = true
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        proceedAfterIntro()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Only an indicator that is a View already attached to a parent is swapped for the dot
        // indicator; otherwise the base setup runs unchanged.
        val indicatorView = (indicatorController as? View)?.takeIf { it.parent != null }
        if (indicatorView != null) {
            // Replace the attached indicator with a dot indicator.
            val viewGroup = indicatorView.parent as ViewGroup;
            viewGroup.removeView(indicatorView);

            indicatorController = DotIndicatorController(this);
            // Keep the current page across super.onPostCreate.
            val viewPager = findViewById<ViewPager>(R.id.view_pager);
            val currentPage = viewPager.currentItem;

            super.onPostCreate(savedInstanceState)
            viewPager.currentItem = currentPage;
        } else {
            super.onPostCreate(savedInstanceState)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The consent form follows every permission result, whether granted or not.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        Logger.debug(LogTags.tagFor(this), "Asking for the ad consent form.")
        AdManager.getInstance().showConsentForm(this)
    }

    override fun onResume() {
        super.onResume()
        // The flags are reapplied on every resume, because leaving the activity, for example for
        // the login screen, can bring the bars back.
        this.hideSystemUi()
    }

    override fun onUserDeniedPermission(permissionName: String) {
        // Only a denied camera permission gets a message; a denied notification permission is
        // silent.
        if (permissionName == Manifest.permission.CAMERA) {
            Toast.makeText(this, R.string.app_intro_camera_permission_denied, Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Unlike a denial, a permanently disabled permission of either kind shows a message.
     */
    override fun onUserDisabledPermission(permissionName: String) { Toast.makeText(this, R.string.app_intro_permission_disabled, Toast.LENGTH_LONG)
        .show()
    }
}
