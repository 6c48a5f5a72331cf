package databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quarinex.scanner.R

/**
 * The views of layout content_achievement_scan_all_closed (AchievementScanAllClosedActivity),
 * bound from its root [mainContentLayout].
 */
class AchievementScanAllClosedBinding private constructor(val mainContentLayout: View) {
    val progressText: TextView = mainContentLayout.findViewById(R.id.progressText)
    val xpText: TextView = mainContentLayout.findViewById(R.id.xpText)
    val descriptionText: TextView = mainContentLayout.findViewById(R.id.descriptionText)
    val breedsList: RecyclerView = mainContentLayout.findViewById(R.id.breedsList)

    companion object {
        @JvmStatic
        fun bind(root: View) = AchievementScanAllClosedBinding(root)
    }
}
