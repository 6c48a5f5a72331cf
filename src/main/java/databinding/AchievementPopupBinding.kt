package databinding

import android.view.View
import android.widget.TextView
import com.quarinex.scanner.R
import com.quarinex.scanner.gui.AchievementBadgeIcon

/**
 * The views of layout content_popup_achievement (AchievementPopupActivity), bound from its root
 * [popupContentLayout].
 */
class AchievementPopupBinding private constructor(val popupContentLayout: View) {
    val badgeIcon: AchievementBadgeIcon = popupContentLayout.findViewById(R.id.badgeIcon)
    val titleView: TextView = popupContentLayout.findViewById(R.id.titleView)
    val xpView: TextView = popupContentLayout.findViewById(R.id.xpView)
    val descriptionLabel: TextView = popupContentLayout.findViewById(R.id.descriptionLabel)
    val descriptionView: TextView = popupContentLayout.findViewById(R.id.descriptionView)

    companion object {
        @JvmStatic
        fun bind(root: View) = AchievementPopupBinding(root)
    }
}
