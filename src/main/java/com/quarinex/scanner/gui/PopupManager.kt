package com.quarinex.scanner.gui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.quarinex.scanner.activities.BaseActivity

/**
 * Shows popups (an unlocked achievement, an XP reward) over the screen in front, in the order
 * asked for. A popup opens once the asking screen has done its current work; when that screen is
 * closing by then (a scan's progress screen opening its result), the popup opens over the screen
 * that comes next. A popup given with displayAndShowNextOnDismiss waits while another popup is
 * open and opens when that one is dismissed; any other opens at once.
 */
class PopupManager private constructor() : Application.ActivityLifecycleCallbacks {

    /** Something shown over a screen; it calls [onPopupDismissed] once it is gone. */
    interface Popup {
        fun show(activity: BaseActivity)
    }

    private val waiting = ArrayDeque<Pair<Popup, Boolean>>()
    private var openPopups = 0
    private var front: BaseActivity? = null
    private var application: Application? = null

    fun showPopup(activity: BaseActivity, popup: Popup, displayAndShowNextOnDismiss: Boolean) {
        if (application !== activity.application) {
            // A new run of the app: start afresh and follow its screens.
            application?.unregisterActivityLifecycleCallbacks(this)
            application = activity.application.also { it.registerActivityLifecycleCallbacks(this) }
            waiting.clear()
            openPopups = 0
            front = activity
        }
        waiting.addLast(popup to displayAndShowNextOnDismiss)
        showWaitingSoon()
    }

    /** A popup is gone; the popups waiting for it open. */
    fun onPopupDismissed() {
        openPopups = maxOf(0, openPopups - 1)
        showWaitingSoon()
    }

    private fun showWaitingSoon() {
        Handler(Looper.getMainLooper()).post { showWaiting() }
    }

    private fun showWaiting() {
        val activity = front?.takeUnless { it.isFinishing || it.isDestroyed } ?: return
        while (waiting.isNotEmpty()) {
            val (popup, inLine) = waiting.first()
            if (inLine && openPopups > 0) return
            waiting.removeFirst()
            openPopups++
            popup.show(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity is BaseActivity) {
            front = activity
            showWaitingSoon()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (front === activity) front = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit

    companion object {
        private val instance = PopupManager()

        @JvmStatic
        fun getInstance(): PopupManager = instance
    }
}
