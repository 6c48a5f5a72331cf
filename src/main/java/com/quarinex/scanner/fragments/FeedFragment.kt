package com.quarinex.scanner.fragments

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.feedback.TimeFrame
import com.quarinex.scanner.R
import com.quarinex.scanner.activities.BaseActivity
import com.quarinex.scanner.adapter.FeedAdapter
import com.quarinex.scanner.gui.RecyclerScrollListener
import com.quarinex.scanner.gui.socialfeed.FeedVariety
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.utils.refreshes
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Shows a feed (the [FeedVariety] its [FeedFragmentArguments] give) in a list that loads further
 * pages when scrolled, reloads when pulled or when its posts change, and lets the user choose the
 * time frame of feeds that have one.
 */
class FeedFragment : Fragment(R.layout.fragment_feed) {

    /** What the fragment shows: the feed, and optionally a post to scroll to. */
    interface FeedFragmentArguments : Parcelable {
        fun getFeedVariety(activity: FragmentActivity): FeedVariety

        /** The post to scroll to once the feed is loaded, or null. */
        fun getItemToShow(): Resolvable<*>?
    }

    /** The adapter of the list, there once the feed's first page is loaded. */
    var adapter: FeedAdapter? = null
        private set

    private lateinit var variety: FeedVariety
    private var timeFrame: TimeFrame? = null
    private lateinit var recycler: RecyclerView
    private lateinit var refresh: SwipeRefreshLayout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        @Suppress("DEPRECATION")
        val arguments = requireArguments().getParcelable<FeedFragmentArguments>(ARGUMENTS)!!
        variety = arguments.getFeedVariety(requireActivity())
        timeFrame = variety.timeFrame
        recycler = view.findViewById(R.id.feed_recycler)
        refresh = view.findViewById(R.id.feed_refresh)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        if (variety.isPaginated) recycler.addOnScrollListener(RecyclerScrollListener())
        refresh.refreshes().onEach { reload(clearExisting = false) }.launchIn(viewLifecycleOwner.lifecycleScope)
        if (variety.isTimeFrameSelectable) setupTimeFrameChoice(view.findViewById(R.id.feed_time_frame))

        viewLifecycleOwner.lifecycleScope.launch {
            refresh.isRefreshing = true
            val (feedAdapter, page) = FeedAdapter.createAdapter(requireActivity() as BaseActivity, variety)
            adapter = feedAdapter
            recycler.adapter = feedAdapter
            refresh.isRefreshing = false
            @Suppress("UNCHECKED_CAST")
            (arguments.getItemToShow() as Resolvable<Post>?)?.let { item ->
                val position = feedAdapter.findPostPosition(item, SEARCH_LIMIT)
                if (position != null && position >= 0) recycler.scrollToPosition(position)
            }
            // Any change of the feed's posts shows by loading the feed again.
            page.flow?.onEach { reload(clearExisting = false) }?.launchIn(this)
        }
    }

    /** Loads the feed again for the time frame chosen, keeping as many posts as it shows. */
    suspend fun reload(clearExisting: Boolean) {
        val feedAdapter = adapter ?: return
        refresh.isRefreshing = true
        try {
            feedAdapter.loadFromVariety(variety.fetchPage(timeFrame), clearExisting)
        } finally {
            refresh.isRefreshing = false
        }
    }

    private fun setupTimeFrameChoice(spinner: Spinner) {
        val timeFrames = TimeFrame.values()
        spinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, timeFrames.map { it.label })
        spinner.setSelection(timeFrames.indexOf(timeFrame))
        spinner.visibility = View.VISIBLE
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (timeFrames[position] == timeFrame) return
                timeFrame = timeFrames[position]
                viewLifecycleOwner.lifecycleScope.launch { reload(clearExisting = true) }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    companion object {
        private const val ARGUMENTS = "com.quarinex.catscanner.EXTRA_FEED_ARGUMENTS"

        /** How many posts are searched for the post to show. */
        private const val SEARCH_LIMIT = 100

        fun createInstance(arguments: FeedFragmentArguments): FeedFragment =
            FeedFragment().apply { this.arguments = bundleOf(ARGUMENTS to arguments) }
    }
}
