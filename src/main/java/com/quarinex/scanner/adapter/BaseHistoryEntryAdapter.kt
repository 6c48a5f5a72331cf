/*
 * Provides the shared base for history list adapters: it holds a mutable copy of the given
 * entries, inflates the common row layout and fills each row from a HistoryEntry. Binding goes
 * from onBindViewHolder to the view holder's bind, which asks the subclass's getEntry for the
 * row's entry, so subclasses decide how positions map to entries. Subclasses that override bind
 * must call this version, which sets the date, badge, result texts and feedback icon.
 */
package com.quarinex.scanner.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.activities.BaseActivity
import com.quarinex.scanner.gui.ResultBadgeIcon
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.history.ResultTextBinder
import com.quarinex.scanner.persisting.database.HistoryEntrySyncer
import com.quarinex.scanner.utils.formatRelativeDate
import feedback.BreedFeedback
import feedback.CorrectAppResultFeedback
import feedback.NeutralAppResultFeedback
import image.ImageUtils

/**
 * The base adapter class for `RecyclerView`s that are responsible for displaying the history entries in the UI.
 */
abstract class BaseHistoryEntryAdapter(
    val activity: BaseActivity,
    historyEntries: List<HistoryEntry>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Must return a non-null entry for every position that gets bound, because bind dereferences
     * the result with !!.
     */
    abstract fun getEntry(position: Int): HistoryEntry?
    protected fun getHistoryEntrySyncer(): HistoryEntrySyncer {
        // Read from the application singleton on each call rather than stored, so the adapter
        // always uses the syncer the database currently holds.
        return MainApp.instance.database.historyEntrySyncer
    }

    /**
     * Starts as a copy of the constructor list, so later changes to that list don't reach the
     * adapter; only subclasses may swap it for another list.
     */
    var entries: MutableList<HistoryEntry> = historyEntries.toMutableList()
        protected set

    // Helper to create a base item view for subclasses if needed.
    protected fun createItemView(parent: ViewGroup): View {
        val from = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing the parent with attachToRoot false applies the layout's parent-relative sizes
        // while leaving the attaching to the RecyclerView.
        return from.inflate(R.layout.item_history_entry, parent, false)
    }

    // Default bind simply delegates to the ViewHolder's bind(position)
    @CallSuper
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseHistoryEntryViewHolder).bind(position)
    }

    // Base ViewHolder encapsulates the common binding logic.
    abstract inner class BaseHistoryEntryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @CallSuper
        open fun bind(position: Int) {
            // Throws if getEntry returns null for this position.
            val historyEntry = getEntry(position)!!
            val tv_date = itemView.findViewById<TextView>(R.id.textview_date)
            val mr_badgeIcon = itemView.findViewById<ResultBadgeIcon>(R.id.imgview_badge)
            val tv_classificationResult =
                itemView.findViewById<TextView>(R.id.textview_classification_result)
            val tv_resultConfidence = itemView.findViewById<TextView>(R.id.textview_result_confidence)
            val tv_resultDescription = itemView.findViewById<TextView>(R.id.textview_result_description)
            val iv_resultFeedback = itemView.findViewById<ImageView>(R.id.imgview_feedback_icon)
            val date = historyEntry.timestampAsDate
            val formattedString = date.formatRelativeDate()
            tv_date.text = formattedString
            mr_badgeIcon.bindHistoryEntry(historyEntry, false)
            // Without a result, the title shows a fixed no-result text and the confidence and
            // description rows are hidden instead of being left blank.
            if (historyEntry.hasResult()) {
                val result = historyEntry.result!!
                ResultTextBinder.bindTitle(tv_classificationResult, result)
                ResultTextBinder.bindConfidence(tv_resultConfidence, result)
                ResultTextBinder.bindDescription(tv_resultDescription, result)
            } else {
                tv_classificationResult.setText(R.string.classification_result_no_result)
                tv_resultConfidence.visibility = View.GONE
                tv_resultDescription.visibility = View.GONE
            }

            // The icon is shown only for feedback that isn't neutral: correct-result feedback gets
            // the positive icon and breed feedback the correction icon. For any other feedback
            // type no icon is chosen and this code leaves the icon's visibility as it was.
            if (historyEntry.userGaveFeedback()
                && historyEntry.getResultFeedback() !is NeutralAppResultFeedback
            ) {
                val resultFeedback = historyEntry.getResultFeedback()
                val resID = if (resultFeedback is CorrectAppResultFeedback) {
                    R.drawable.feedback_icon_positive
                } else if (resultFeedback is BreedFeedback) {
                    R.drawable.correction_icon_with_arrow
                } else {
                    null
                }
                if (resID != null) {
                    ImageUtils.setResource(iv_resultFeedback, resID)
                    iv_resultFeedback.visibility = View.VISIBLE
                }
            } else {
                iv_resultFeedback.visibility = View.GONE
            }
        }
    }
}
