package databinding

import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.appbar.AppBarLayout
import com.quarinex.scanner.R
import com.quarinex.scanner.gui.BreedHeaderView
import com.quarinex.scanner.gui.BreedTabBar

/**
 * The views of layout breed (BreedActivity), bound from its [root].
 */
class BreedBinding private constructor(val root: View) {
    val appBar: AppBarLayout = root.findViewById(R.id.appBar)
    val breedHeader: BreedHeaderView = root.findViewById(R.id.breedHeader)
    val breedTabBar: BreedTabBar = root.findViewById(R.id.breedTabBar)
    val breedContentScroll: NestedScrollView = root.findViewById(R.id.breedContentScroll)
    val sectionsContainer: LinearLayout = root.findViewById(R.id.sectionsContainer)

    companion object {
        @JvmStatic
        fun bind(root: View) = BreedBinding(root)
    }
}
