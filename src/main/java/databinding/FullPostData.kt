package databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quarinex.scanner.R

/**
 * The views of layout full_post_data (ScanSelectionActivity), bound from the view it was inflated into.
 */
class FullPostData private constructor(root: View) {
    val scansRecycler: RecyclerView = root.findViewById(R.id.scans_recycler)
    val emptyView: TextView = root.findViewById(R.id.empty_view)

    companion object {
        @JvmStatic
        fun bind(root: View) = FullPostData(root)
    }
}
