package com.quarinex.scanner.gui

import android.view.View

/** Small helpers for views. */
object GuiUtils {

    /** Marks [view] as activated (shown in full) or not (shown faded). */
    @JvmStatic
    fun setActivated(view: View, activated: Boolean) {
        view.isActivated = activated
        view.alpha = if (activated) 1f else 0.5f
    }
}
