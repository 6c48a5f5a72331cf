/*
 * Shows past scans from the history store, keeping only entries that have a result whose category
 * from the sorted breeds is not OW_NOTHING. On create, the content is bound and a progress state
 * is shown, and the history is read and filtered on the IO dispatcher. Back on the main thread,
 * the list is attached and the content is shown. An empty view replaces the list when nothing
 * passes the filter.
 */
package com.quarinex.scanner.activities

import android.os.Bundle
import android.text.SpannableString
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.HistoryEntryAdapter
import com.quarinex.scanner.ai.siwalu.BreedResultCategory
import com.quarinex.scanner.ai.siwalu.resultTypeFromSortedBreeds
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.history.HistoryStore
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.toLocalizedString
import databinding.FullPostData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScanSelectionActivity : BaseActivity(R.layout.base_layout) {
    private lateinit var binding: FullPostData
    override fun getContentLayoutResId() = R.layout.full_post_data
    override val toolbarTitleResId: Int? = R.string.action_replace_from_scans
    private lateinit var scansAdapter: HistoryEntryAdapter
    private lateinit var linearLayoutManager: RecyclerView.LayoutManager
    override fun isBottomNavEnabled() = true

    override fun getTitleSpannable(): SpannableString
        = SpannableString(R.string.scan_selection_title.toLocalizedString())

    /** History entries that have a result whose type is not [BreedResultCategory.OW_NOTHING]. */
    private fun getEntriesWithResults(): List<HistoryEntry> = HistoryStore.getInstance().getAllEntries()
        .filter { entry -> entry.hasResult() && resultTypeFromSortedBreeds(entry.result!!) != BreedResultCategory.OW_NOTHING }

    /**
     * Reads through binding, so it must not be used before onCreate assigns binding.
     */
    private val scansRecycler: RecyclerView get() = binding.scansRecycler

    private fun setupScansList(scansWithResults: List<HistoryEntry>) {
        Logger.debug(logTag, "Creating scans adapter")
        scansAdapter = HistoryEntryAdapter(this, scansWithResults)
        linearLayoutManager = LinearLayoutManager(this)
        scansRecycler.apply {
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
            adapter = scansAdapter
        }
        // Toggles the recycler and the empty view against each other, so only one of them is
        // visible.
        if (scansAdapter.itemCount == 0) {
            scansRecycler.visibility = View.GONE
            binding.emptyView.visibility = View.VISIBLE
        } else {
            scansRecycler.visibility = View.VISIBLE
            binding.emptyView.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding must be set here, before setupScansList reads scansRecycler and emptyView.
        binding = FullPostData.bind(findViewById(R.id.content_frame))
        showProgress(true, false, null)
        lifecycleScope.launch {
            // withContext hands the filtered list back to the coroutine on lifecycleScope's main
            // dispatcher.
            val scansWithResults = withContext(Dispatchers.IO) {
                getEntriesWithResults()
            }
            // If the activity is destroyed before the read finishes, lifecycleScope cancels the
            // coroutine, so the list is never set up.
            setupScansList(scansWithResults)
            showContent()
        }
    }
}
