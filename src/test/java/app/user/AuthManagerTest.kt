/*
 * Drives AuthManager through the sign-in screen it launches: the screen's result is passed back by
 * hand, and the test then checks the signed-in user in the app database, the user document and the
 * login broadcast. A skipped sign-in gives an anonymous user, which a later account sign-in
 * upgrades in place, and logout clears both views of the user.
 */
package app.user

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import org.robolectric.RuntimeEnvironment
import com.firebase.ui.auth.KickoffActivity
import com.google.firebase.auth.FirebaseAuth
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Sign-in, upgrade and logout through AuthManager. */
@RunWith(RobolectricTestRunner::class)
class AuthManagerTest {

    /**
     * Built when JUnit creates the test object, so each test has its own launching activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun noAccount() {
        // Clearing the e-mail property keeps one test's account from reaching the next test.
        System.clearProperty(KickoffActivity.EMAIL_SETTING)
    }

    /** Runs the sign-in screen that AuthManager.login opens and hands its result back. */
    private fun loginThroughTheSignInScreen(email: String?) {
        // With no e-mail, no property is set and the sign-in screen ends without an account, which
        // the test expects to become an anonymous login.
        email?.let { System.setProperty(KickoffActivity.EMAIL_SETTING, it) }
        AuthManager.getInstance().login(activity)
        val started = shadowOf(activity).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(KickoffActivity::class.java, started.intent).setup().get()
        // The screen's result is taken from its shadow and handed to handleActivityResult together
        // with the request code of the launch.
        AuthManager.getInstance().handleActivityResult(
            activity, started.requestCode, shadowOf(screen).resultCode, shadowOf(screen).resultIntent
        )
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun skippedLoginIsAnonymousThenUpgradedThenLoggedOut() {
        loginThroughTheSignInScreen(null)
        waitFor { currentUser() != null }
        val anonymous = currentUser()!!
        assertTrue(anonymous.isAnonymous)

        loginThroughTheSignInScreen("whiskers.fan@example.org")
        val upgraded = currentUser()!!
        // The upgrade keeps the anonymous user's id, and the display name is taken from the part
        // of the e-mail before the at sign.
        assertEquals(anonymous.id, upgraded.id)
        assertFalse(upgraded.isAnonymous)
        assertEquals("whiskers.fan", upgraded.displayName)
        // The cached anonymous flag in the user document changes later than the login itself,
        // hence the wait.
        waitFor { flavorDocument("siwaluUser", upgraded.id).get().result.get("isAnonymousCached") == false }

        runBlocking { AuthManager.getInstance().logout(activity) }
        ShadowLooper.idleMainLooper()
        assertNull(currentUser())
        assertNull(AuthUser.getCurrentUser())
    }

    @Test
    fun accountLoginIsBroadcastAndKeepsItsProfile() {
        var broadcasts = 0
        RuntimeEnvironment.getApplication().registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcasts++
            }
        }, IntentFilter(AuthManager.UserActionNames.loggedInOrOutAction()), Context.RECEIVER_NOT_EXPORTED)

        loginThroughTheSignInScreen("tabby@example.org")
        waitFor { currentUser() != null }
        assertTrue(broadcasts > 0)
        val user = currentUser()!!
        assertEquals(user.id, runBlocking { MainApp.instance.database.currentLoggedinUserFlow().first() }.id)
        user.setDescription("Three cats, one sofa")
        runBlocking { user.saveProfile() }

        // The count is kept so that only a broadcast caused by the sign-out satisfies the wait.
        val seen = broadcasts
        FirebaseAuth.getInstance().signOut()
        waitFor { broadcasts > seen && currentUser() == null }
        val again = signInAs("tabby@example.org")
        assertEquals(user.id, again.id)
        assertEquals("Three cats, one sofa", again.userDescription)
    }
}
