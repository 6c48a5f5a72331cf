package com.quarinex.scanner.activities

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import app.breed.BreedRepository
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.BreedAdapter
import de.halfbit.pinnedsection.PinnedSectionListView

/**
 * The list of all breeds under pinned section headers, with a search field that filters it
 * ([BreedAdapter]); a tap on a breed opens its page.
 */
class BreedListActivity : BaseActivity(R.layout.activity_breed_list) {

    private lateinit var adapter: BreedAdapter

    override fun getLayoutResId(): Int = R.layout.base_layout

    override val toolbarTitleResId: Int? = R.string.breed_list_title

    override fun showsUpButton(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = BreedAdapter(this, BreedRepository.getInstance().allBreeds)
        val list = findViewById<PinnedSectionListView>(R.id.breedList)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            (adapter.getItem(position) as? BreedAdapter.BreedItem)?.let { BreedActivity.start(it.breed, this) }
        }
        findViewById<EditText>(R.id.breedSearchField).doAfterTextChanged { adapter.filter.filter(it) }
        updateEmptyView()
    }

    /** Shows the empty text when the search left no breed. */
    fun updateEmptyView() {
        findViewById<View>(R.id.breedListEmpty).visibility = if (adapter.count == 0) View.VISIBLE else View.GONE
    }
}
