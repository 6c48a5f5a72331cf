/*
 * Counts live activities through the lifecycle callbacks and clears Glide's in-memory image cache
 * when the last one is destroyed for good.
 */
package user

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.bumptech.glide.Glide

/**
 * Releases the images Glide keeps in memory once the app's last activity has finished.
 */
class ImageLoader : Application.ActivityLifecycleCallbacks {

    private var liveActivities = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        liveActivities++
    }

    override fun onActivityDestroyed(activity: Activity) {
        liveActivities--
        if (liveActivities == 0 && activity.isFinishing) {
            Glide.get(activity.applicationContext).clearMemory()
        }
    }

    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
