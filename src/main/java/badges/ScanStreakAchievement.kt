/*
 * Defines a badge with a fixed id and resources; its unlock test reads only the user's scan streak
 * length in days.
 */
package badges

import app.achievements.AchievementDefinition
import app.user.BaseUser
import com.quarinex.scanner.R
import com.quarinex.scanner.utils.StringResources

/**
 * Unlocked by scanning on 3 days in a row.
 */
class ScanStreakAchievement : AchievementDefinition(
    "scanStreak",
    100,
    300,
    StringResources.resolveString(R.string.achievement_scan_streak_name),
    StringResources.resolveString(R.string.achievement_scan_streak_description),
    R.drawable.badge_scan_streak
) {
    override fun isUnlockedBy(user: BaseUser): Boolean {
        // The bound is inclusive, so a streak of exactly 3 days unlocks it.
        return user.stats.scanStreakDays >= 3
    }
}
