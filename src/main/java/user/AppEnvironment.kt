package user

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.quarinex.scanner.utils.Logger

/**
 * Keeps the crash reports' picture of where the user is: the screen in the foreground, or none
 * while the app is in the background.
 */
class AppEnvironment : Application.ActivityLifecycleCallbacks {

    override fun onActivityResumed(activity: Activity) {
        Logger.setCustomKey(SCREEN_KEY, activity.javaClass.simpleName)
    }

    override fun onActivityPaused(activity: Activity) {
        Logger.setCustomKey(SCREEN_KEY, null)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit

    private companion object {
        const val SCREEN_KEY = "CURRENT_SCREEN"
    }
}
