/*
 * Binds the swipe-refresh and recycler views of a layout by id from a root view; bind is the only
 * way to build it.
 */
package bindings

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quarinex.scanner.R

/**
 * The views of layout activity_report_detail (ReportDetailActivity), bound from its [root].
 */
class CompactPostView private constructor(val root: View) {
    /**
     * These fields are non-null, so a root lacking either id makes construction throw.
     */
    val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipeRefresh)
    val recycler: RecyclerView = root.findViewById(R.id.recycler)

    companion object {
        fun bind(root: View) = CompactPostView(root)
    }
}
