package badges

import app.achievements.AchievementDefinition
import app.user.BaseUser

/**
 * Unlocked when the user has liked a post, which helps its author earn XP. The title and icon are
 * given by the catalog; the badge has no description.
 */
class LikesAchievement(xp: Int, title: String, iconRes: Int) : AchievementDefinition(
    "likes",
    xp,
    800,
    title,
    null,
    iconRes
) {
    override fun isUnlockedBy(user: BaseUser): Boolean {
        return user.stats.likeCount > 0
    }
}
