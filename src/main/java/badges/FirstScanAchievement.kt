package badges

import app.achievements.AchievementDefinition
import app.user.BaseUser
import com.quarinex.scanner.R
import com.quarinex.scanner.utils.StringResources

/**
 * Unlocked by the first scan that finds a breed of this app's animal.
 */
class FirstScanAchievement : AchievementDefinition(
    "scanFirstClosed",
    50,
    100,
    StringResources.resolveString(R.string.achievement_first_scan_name),
    StringResources.resolveString(R.string.achievement_first_scan_description),
    R.drawable.badge_first_scan
) {
    override fun isUnlockedBy(user: BaseUser): Boolean {
        return !user.stats.closedWorldEntries.isEmpty()
    }
}
