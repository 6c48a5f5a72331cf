package com.quarinex.scanner.gui

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * Pauses the image loads of a list while it is flung and resumes them when it comes to rest, so
 * only the rows the user stops at load their images.
 */
class RecyclerScrollListener : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val requests = Glide.with(recyclerView)
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            requests.pauseRequests()
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            requests.resumeRequests()
        }
    }
}
