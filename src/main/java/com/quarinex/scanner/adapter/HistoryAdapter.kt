/*
 * Drives the main history list: it shows entries newest first, keys each row by its entry
 * timestamp so a selection tracker can follow rows, and keeps the list current while entries sync.
 * On creation it enables stable ids and starts collecting the syncer's event flow; changed entries
 * are replaced in place or inserted in timestamp order, and the sync progress bar is shown or
 * hidden as events arrive. Each row's view holder adds selection highlighting and click handling
 * on top of the base binding, passing menu and open actions to the history activity. The
 * selectionTracker must be assigned before the first row is bound.
 */
package com.quarinex.scanner.adapter

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import com.quarinex.scanner.R
import com.quarinex.scanner.activities.HistoryActivity
import com.quarinex.scanner.gui.ResultBadgeIcon
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.history.HistoryStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import persisting.HistoryEvent

/**
 * Adapter that manages the UI of the history items shown in the main history screen.
 */
class HistoryAdapter(
    private val historyActivity: HistoryActivity,
    historyEntries: List<HistoryEntry>
) : BaseHistoryEntryAdapter(historyActivity, historyEntries) {

    /**
     * Stable ids have to be enabled before the adapter gets observers, which is why this happens
     * in init; the ids come from getItemId as entry timestamps.
     */
    init {
        setHasStableIds(true)
        observeSyncingEvents()
    }

    private fun observeSyncingEvents() {
        val owner: LifecycleOwner = activity
        // Collection runs in the activity's lifecycle scope, so it stops when the activity is
        // destroyed.
        owner.lifecycleScope.launch {
            // We can init the visibility of the sync progress bar here as well.
            val syncer = getHistoryEntrySyncer()
            // Shows the progress bar at once if downloads are already open when collection starts.
            if (syncer.numberOfOpenDownloadJobs() > 0) {
                activity.findViewById<View>(R.id.progress_bar_syncing).visibility = View.VISIBLE
            }

            getHistoryEntrySyncer().syncingEventFlow().collect { event ->
                when (event) {
                    is HistoryEvent.EntryChangedEvent -> {
                        // View and adapter changes run on the main thread. The event's entryId is
                        // passed as the timestamp that upsertEntry looks up, and the first
                        // arriving entry also reveals the list and hides the empty-state text.
                        withContext(Dispatchers.Main) {
                            upsertEntry(event.entryId)
                            if (activity.findViewById<RecyclerView>(R.id.entries).visibility != View.VISIBLE) {
                                activity.findViewById<RecyclerView>(R.id.entries).visibility = View.VISIBLE
                                activity.findViewById<View>(R.id.textview_no_scans_available).visibility = View.GONE
                            }
                        }
                    }
                    is HistoryEvent.ItemsEvent -> {
                        withContext(Dispatchers.Main) {
                            activity.findViewById<View>(R.id.progress_bar_syncing).visibility = View.VISIBLE
                        }
                    }

                    is HistoryEvent.ErrorEvent -> {
                        withContext(Dispatchers.Main) {
                            // An error hides the progress bar only when no download job is still
                            // open, so other running downloads keep it visible.
                            if (getHistoryEntrySyncer().numberOfOpenDownloadJobs() == 0)
                                activity.findViewById<View>(R.id.progress_bar_syncing).visibility = View.GONE
                        }
                    }

                    is HistoryEvent.IdleEvent -> {
                        withContext(Dispatchers.Main) {
                            activity.findViewById<View>(R.id.progress_bar_syncing).visibility = View.GONE
                        }
                    }

                    else -> Unit
                }
            }
        }
    }

    /**
     * Syncs the entry with the given timestamp with [BaseHistoryEntryAdapter.entries].
     */
    private fun upsertEntry(timestamp: Long) {
        // Fetches the stored version of the entry; if the store has none for this timestamp, the
        // list stays unchanged.
        val newEntry = HistoryStore.getInstance().findByTimestamp(timestamp)
        if (newEntry == null) return

        // Look up existing entry index
        var idx = -1
        // Linear search by timestamp; a match is replaced in place and only that row is rebound.
        for (i in entries.indices) {
            if (entries[i].timestamp == newEntry.timestamp) {
                idx = i
                break
            }
        }
        if (idx >= 0) {
            entries[idx] = newEntry
            notifyItemChanged(idx)
            return
        }
        // Not found -> insert by timestamp (newest first)
        var insertPos = -1
        // Inserts before the first entry that isn't newer, keeping newest-first order. Example:
        // timestamps [300, 200, 100] with a new 250 give insertPos 1 and [300, 250, 200, 100]; a
        // new 50 matches nothing and is appended at index 3. Equal timestamps never reach this
        // loop, because the search above has already replaced them.
        for (i in entries.indices) {
            if (newEntry.timestamp >= entries[i].timestamp) {
                insertPos = i
                break
            }
        }
        if (insertPos >= 0) {
            entries.add(insertPos, newEntry)
            notifyItemInserted(insertPos)
        } else {
            entries.add(newEntry)
            notifyItemInserted(entries.size - 1)
        }
    }

    override fun getEntry(position: Int): HistoryEntry? {
        return entries[position]
    }

    override fun getItemCount(): Int {
        return entries.size
    }

    override fun getItemId(position: Int): Long {
        // The id is the entry's timestamp, which also serves as the selection key, so two entries
        // with the same timestamp would share one id.
        if (!hasStableIds()) return RecyclerView.NO_ID
        val entry = getEntry(position)!!
        return entry.timestamp
    }

    fun findEntryByTimestamp(timestamp: Long): HistoryEntry {
        for (entry in entries) {
            if (entry.timestamp == timestamp) return entry
        }
        // Callers must pass a timestamp present in the list; an absent one throws instead of
        // returning null.
        throw IllegalArgumentException("Could not find the history entry for the given timestamp: $timestamp")
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)
        // The cast holds because onCreateViewHolder only creates HistoryEntryViewHolder instances.
        val entryViewHolder = viewHolder as HistoryEntryViewHolder
        entryViewHolder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = createItemView(parent)
        return HistoryEntryViewHolder(itemView)
    }

    /**
     * Only changes the list; the caller must notify the adapter of the removal.
     */
    fun removeAt(position: Int) {
        entries.removeAt(position)
    }

    /**
     * Removes the first entry equal to the given one, likewise without notifying the adapter.
     */
    fun removeEntry(entry: HistoryEntry) {
        entries.remove(entry)
    }

    fun updateEntries(historyEntries: ArrayList<HistoryEntry>) {
        // Keeps the caller's list object itself, so later changes made to it show up in the
        // adapter; the full data-set notification then rebinds every row, and needsRefresh is
        // raised as it is at construction.
        this.entries = historyEntries
        needsRefresh = true
        notifyDataSetChanged()
    }

    /**
     * Needed to fully function with a [androidx.recyclerview.selection.SelectionTracker].
     */
    inner class HistoryItemDetails(private val position: Int) : ItemDetailsLookup.ItemDetails<Long>() {
        override fun getPosition(): Int {
            return position
        }

        override fun getSelectionKey(): Long? {
            // The key is the row's stable id, its entry timestamp.
            return getItemId(position)
        }
    }

    /**
     * Also needed for the selection-tracking feature. This class is a provider
     * for item details of item at given position.
     */
    class HistoryItemDetailsLookup(private val recyclerView: RecyclerView) :
        ItemDetailsLookup<Long>() {
        override fun getItemDetails(e: MotionEvent): ItemDetails<Long>? {
            // Returns null when the touch isn't over a row; any row found is cast to
            // HistoryEntryViewHolder.
            val view = recyclerView.findChildViewUnder(e.x, e.y)
            if (view != null) {
                return (recyclerView.getChildViewHolder(view) as HistoryEntryViewHolder)
                    .itemDetails
            }
            return null
        }
    }

    /**
     * Must be set before any row is bound, since bind reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectionTracker: SelectionTracker<Long>
    var needsRefresh = true

    inner class HistoryEntryViewHolder(itemView: View) :
        BaseHistoryEntryViewHolder(itemView) {

        /**
         * Built anew on each access from the holder's current adapter position, so it follows the
         * row as items move.
         */
        val itemDetails: HistoryItemDetails
            get() = HistoryItemDetails(adapterPosition)

        @CallSuper
        override fun bind(position: Int) {
            super.bind(position)

            // The activated state mirrors whether this row's timestamp key is currently selected.
            itemView.isActivated =
                selectionTracker.isSelected(itemDetails.selectionKey)

            val optionsMenuButton = itemView.findViewById<AppCompatImageButton>(R.id.imageButton_history_item_options)
            // While an action mode is open the options button is dimmed to 0.3 alpha; otherwise it
            // is fully opaque and tinted with the foreground color.
            if (historyActivity.actionMode != null) {
                optionsMenuButton.alpha = 0.3f
            } else {
                optionsMenuButton.alpha = 1f

                val color = ContextCompat.getColor(activity, R.color.imgs_foreground_color)
                optionsMenuButton.setColorFilter(color)
            }
            optionsMenuButton.setOnClickListener { view ->
                val pos = adapterPosition
                if (pos != RecyclerView.NO_POSITION) historyActivity.showItemMenu(view, pos)
            }
            itemView.setOnClickListener { _: View? ->
                val pos = adapterPosition
                // Opening an entry is blocked while an action mode is open.
                if (historyActivity.actionMode == null && pos != RecyclerView.NO_POSITION) {
                    historyActivity.openEntry(pos)
                }
            }
            val mr_badgeIcon = itemView.findViewById<ResultBadgeIcon>(R.id.imgview_badge)
            // The badge gets its own listener with the same rule, so tapping it opens the entry
            // too.
            mr_badgeIcon.setOnClickListener {
                val pos = adapterPosition
                if (historyActivity.actionMode == null && pos != RecyclerView.NO_POSITION) {
                    historyActivity.openEntry(pos)
                }
            }
        }
    }
}
