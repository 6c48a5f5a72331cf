/*
 * Defines a badge with a fixed id and resources; its unlock test reads only the user's count of
 * finished runs.
 */
package badges

import app.achievements.AchievementDefinition
import app.user.BaseUser
import com.quarinex.scanner.R
import com.quarinex.scanner.utils.StringResources

/**
 * Unlocked once the user has finished 10 scans.
 */
class ScanCountAchievement : AchievementDefinition(
    "scanCount",
    100,
    200,
    StringResources.resolveString(R.string.achievement_scan_count_name),
    StringResources.resolveString(R.string.achievement_scan_count_description),
    R.drawable.badge_scan_count
) {
    override fun isUnlockedBy(user: BaseUser): Boolean {
        // The bound is inclusive, so the tenth finished run unlocks it and nine do not.
        return user.stats.numFinishedRuns >= 10
    }
}
