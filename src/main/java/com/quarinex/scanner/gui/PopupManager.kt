package com.quarinex.scanner.gui

import com.quarinex.scanner.activities.BaseActivity

/**
 * Shows popups (an unlocked achievement, an XP reward) over the app's screens. A popup given with
 * displayAndShowNextOnDismiss waits in line while other popups are open and opens when they are
 * dismissed, one at a time; any other popup opens at once.
 */
class PopupManager private constructor() {

    /** Something shown over a screen; it calls [onPopupDismissed] once it is gone. */
    interface Popup {
        fun show(activity: BaseActivity)
    }

    private val waiting = ArrayDeque<Pair<BaseActivity, Popup>>()
    private var openPopups = 0

    fun showPopup(activity: BaseActivity, popup: Popup, displayAndShowNextOnDismiss: Boolean) {
        if (displayAndShowNextOnDismiss && (openPopups > 0 || waiting.isNotEmpty())) {
            waiting.addLast(activity to popup)
        } else {
            open(activity, popup)
        }
    }

    /** A popup is gone; once none is open, the next one in line opens. */
    fun onPopupDismissed() {
        openPopups = maxOf(0, openPopups - 1)
        if (openPopups == 0) waiting.removeFirstOrNull()?.let { (activity, popup) -> open(activity, popup) }
    }

    private fun open(activity: BaseActivity, popup: Popup) {
        openPopups++
        popup.show(activity)
    }

    companion object {
        private val instance = PopupManager()

        @JvmStatic
        fun getInstance(): PopupManager = instance
    }
}
