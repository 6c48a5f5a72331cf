/*
 * Starts loading the next feed page from the scroll callback once the last visible row nears the
 * end, with at most one load running at a time.
 */
package com.quarinex.scanner.gui

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quarinex.scanner.adapter.FeedAdapter
import kotlinx.coroutines.launch

/**
 * Loads the next page of a feed ([FeedAdapter]) once the list is scrolled to within [threshold]
 * rows of its end.
 */
open class RecyclerScrollListener(private val threshold: Int = 3) : RecyclerView.OnScrollListener() {

    /**
     * Set before the launch and reset in finally, so a failing fetch does not block later loads.
     */
    private var loading = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val adapter = recyclerView.adapter as? FeedAdapter ?: return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        if (loading || !adapter.hasPaginator) return
        // With 20 items and threshold 3, loading begins once row 17 is visible.
        if (layoutManager.findLastVisibleItemPosition() < adapter.itemCount - threshold) return
        loading = true
        adapter.activity.lifecycleScope.launch {
            try {
                adapter.fetchNextPage()
            } finally {
                loading = false
            }
        }
    }
}
