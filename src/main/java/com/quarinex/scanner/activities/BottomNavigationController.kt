package com.quarinex.scanner.activities

import android.view.View
import com.quarinex.scanner.R

/** The bottom navigation bar (`bottom_navigation`) of [activity]: shown only where the screen enables it. */
class BottomNavigationController(private val activity: BaseActivity) {

    fun refresh() {
        val bar = activity.findViewById<View>(R.id.bottom_navigation) ?: return
        bar.visibility = if (activity.isBottomNavEnabled()) View.VISIBLE else View.GONE
    }
}
