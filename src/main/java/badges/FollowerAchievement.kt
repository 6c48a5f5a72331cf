/*
 * Defines a 20 XP badge that unlocks based on the user's count of followed users.
 */
package badges

import app.achievements.AchievementDefinition
import app.user.BaseUser
import com.quarinex.scanner.R
import com.quarinex.scanner.utils.StringResources

/**
 * Unlocked when the user has followed another user.
 */
class FollowerAchievement : AchievementDefinition(
    "follower",
    20,
    900,
    StringResources.resolveString(R.string.achievement_follower_name),
    StringResources.resolveString(R.string.achievement_follower_description),
    R.drawable.badge_follower
) {
    override fun isUnlockedBy(user: BaseUser): Boolean {
        // Any positive count unlocks it, so following a single user is enough, while a count of
        // zero keeps it locked.
        return user.stats.numFollowedUsers > 0
    }
}
