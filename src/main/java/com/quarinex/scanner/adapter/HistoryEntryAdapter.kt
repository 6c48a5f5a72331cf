/*
 * Lists history entries on the scan selection screen and makes a tap on a row open post creation
 * for that entry. When built, it asks the history entry syncer how many download jobs are still
 * open, in the activity's lifecycle scope, and shows the posting advice view if any are. Rows are
 * always created as HistoryEntryViewHolder, so binding casts to that type.
 */
package com.quarinex.scanner.adapter

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.quarinex.scanner.R
import com.quarinex.scanner.activities.CreatePostActivity
import com.quarinex.scanner.activities.ScanSelectionActivity
import com.quarinex.scanner.history.HistoryEntry
import kotlinx.coroutines.launch

/**
 * An adapter showing the history entries in the [ScanSelectionActivity].
 * Clicking an entry opens the post creation for it.
 */
class HistoryEntryAdapter(
    activity: ScanSelectionActivity,
    historyEntries: List<HistoryEntry>) : BaseHistoryEntryAdapter(activity, historyEntries) {


    init {
        // Show the advice view while download jobs are still open.
        activity.lifecycleScope.launch {
            // This runs in a coroutine tied to the activity's lifecycle, so the check is cancelled
            // if the activity is destroyed before it finishes.
            val numberOfOpenDownloadJobs = getHistoryEntrySyncer().numberOfOpenDownloadJobs()
            if (numberOfOpenDownloadJobs > 0) {
                // The view is only ever made visible here; with zero open jobs it keeps whatever
                // visibility its layout gives it.
                activity.findViewById<View>(R.id.tv_advice_blocking_posting).visibility = View.VISIBLE
            }
        }
    }

    inner class HistoryEntryViewHolder(itemView: View) : BaseHistoryEntryViewHolder(itemView) {

        private fun openPostCreation(adapter: HistoryEntryAdapter, entry: HistoryEntry, view: View) {
            CreatePostActivity.start(adapter.activity, entry)
            // Finishing takes the selection screen off the back stack, so leaving post creation
            // does not return here.
            adapter.activity.finish()
        }

        override fun bind(position: Int) {
            super.bind(position)

            val entry = getEntry(position)
            // This is set after super.bind, so the magic background stays hidden in this list on
            // every bind, recycled rows included.
            itemView.findViewById<View>(R.id.iv_mothBackgroundMagic).visibility = View.GONE
            this.itemView.setOnClickListener {
                openPostCreation(this@HistoryEntryAdapter,  entry, it)
            }
        }
    }

    override fun getItemCount(): Int = entries.size

    override fun getEntry(position: Int) = entries[position] as HistoryEntry

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        (holder as HistoryEntryViewHolder).bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HistoryEntryViewHolder(createItemView(parent))
    }
}
