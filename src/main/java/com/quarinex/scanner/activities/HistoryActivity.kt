package com.quarinex.scanner.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StableIdKeyProvider
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.entity.wrapper.toOwnHistoryEntry
import app.image.ShareImageBuilder
import app.user.AuthUser
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.HistoryAdapter
import com.quarinex.scanner.ai.siwalu.ResultTextBuilder
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.history.HistoryStore
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import persisting.copyLocalToRemote

/**
 * The history: the scans of this device, newest first, each with its result badge. A tap opens a
 * scan's result; its options button reruns, shares or deletes it; a long press starts selecting
 * scans to delete several at once. The bar at the top shows while scans are downloaded.
 */
class HistoryActivity : BaseActivity(R.layout.base_layout) {

    override fun getContentLayoutResId() = R.layout.activity_history
    override val toolbarTitleResId: Int? = R.string.history_title

    private lateinit var adapter: HistoryAdapter
    private lateinit var selectionTracker: SelectionTracker<Long>

    /** The action mode while scans are selected, else null. */
    var actionMode: ActionMode? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val recyclerView = findViewById<RecyclerView>(R.id.entries)
        adapter = HistoryAdapter(this, HistoryStore.getInstance().getAllEntries())
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        selectionTracker = SelectionTracker.Builder(
            "history_entries", recyclerView, StableIdKeyProvider(recyclerView),
            HistoryAdapter.HistoryItemDetailsLookup(recyclerView), StorageStrategy.createLongStorage()
        ).build()
        adapter.selectionTracker = selectionTracker
        selectionTracker.addObserver(object : SelectionTracker.SelectionObserver<Long>() {
            override fun onSelectionChanged() = updateActionMode()
        })
        showListOrEmptyText()
        // The signed-in user's scans from the cloud come down; the list takes each as it arrives.
        if (MainApp.instance.database.currentLoggedinUser()?.isAnonymous == false) {
            lifecycleScope.launch { MainApp.instance.database.historyEntrySyncer.copyRemoteToLocalAsync(false, null) }
        }
    }

    private fun showListOrEmptyText() {
        val empty = adapter.itemCount == 0
        findViewById<View>(R.id.entries).visibility = if (empty) View.GONE else View.VISIBLE
        findViewById<View>(R.id.textview_no_scans_available).visibility = if (empty) View.VISIBLE else View.GONE
    }

    /** Opens the result of the scan at [position]; a scan without a result is scanned again. */
    fun openEntry(position: Int) {
        val entry = adapter.getEntry(position)!!
        if (!entry.hasResult()) {
            InferenceActivity.startRerun(this, entry.timestamp)
            return
        }
        AuthUser.getCurrentUser()?.stats?.recordHistoryOpen(this)
        ResultActivity.start(this, entry)
    }

    /** The options of the scan at [position], beside [view]. */
    fun showItemMenu(view: View, position: Int) {
        val entry = adapter.getEntry(position)!!
        val popup = PopupMenu(this, view)
        popup.inflate(R.menu.menu_history_item)
        popup.menu.findItem(R.id.action_history_share).isVisible = entry.hasResult()
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_history_rerun -> InferenceActivity.startRerun(this, entry.timestamp)
                R.id.action_history_share -> share(entry)
                R.id.action_history_delete -> {
                    analyzer.logHistoryEntryRemove()
                    delete(listOf(entry))
                }
            }
            true
        }
        popup.show()
    }

    /** Deletes the scans here and then, through the sync, in the user's cloud history. */
    private fun delete(entries: List<HistoryEntry>) {
        for (entry in entries) {
            entry.delete()
            adapter.removeEntry(entry)
        }
        adapter.notifyDataSetChanged()
        showListOrEmptyText()
        MainApp.instance.database.historyEntrySyncer.copyLocalToRemote()
    }

    /** Composes the share image of [entry] (its photo, the best guess's image and the result) and offers it to other apps. */
    private fun share(entry: HistoryEntry) {
        val result = entry.result ?: return
        val ownEntry = entry.toOwnHistoryEntry(MainApp.instance.database as FirestoreDatabase) ?: return
        val breed = result.bestGuess.breed
        val builder = ShareImageBuilder(this, ownEntry, breed, ResultTextBuilder.getFilteredResultTitle(result))
        lifecycleScope.launch {
            val created = withContext(Dispatchers.IO) {
                val breedImage = breed.mainImage?.getBestAvailableBitmapOrTilesFromFullResized(false)
                    ?: return@withContext false
                builder.createSharedImage(breedImage)
                builder.isSharedImageExisting
            }
            if (!created) return@launch
            val send = Intent(Intent.ACTION_SEND).setType(builder.mimeType)
                .putExtra(Intent.EXTRA_STREAM, builder.uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(send, getString(R.string.history_share_chooser_title)))
            AuthUser.getCurrentUser()?.stats?.recordResultShared(this@HistoryActivity, breed)
        }
    }

    private fun updateActionMode() {
        val count = selectionTracker.selection.size()
        if (count == 0) {
            actionMode?.finish()
            return
        }
        if (actionMode == null) {
            actionMode = startSupportActionMode(selectionActions)
            adapter.notifyDataSetChanged()
        }
        actionMode?.title = getString(R.string.history_selected, count)
    }

    private val selectionActions = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_history_selection, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            val selected = selectionTracker.selection.map { adapter.findEntryByTimestamp(it) }
            analyzer.logHistoryEntriesRemoveSelected()
            mode.finish()
            delete(selected)
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Cleared while the mode is still set, so the observer does not start a new one.
            selectionTracker.clearSelection()
            actionMode = null
            adapter.notifyDataSetChanged()
        }
    }
}
