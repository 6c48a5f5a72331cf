package badges

import app.achievements.AchievementDefinition
import app.user.BaseUser
import com.quarinex.scanner.R
import com.quarinex.scanner.utils.StringResources

/**
 * Unlocked when the user has commented on a result, telling whether it was right.
 */
class CommentAchievement : AchievementDefinition(
    "giveResultFeedback",
    20,
    600,
    StringResources.resolveString(R.string.achievement_comment_name),
    StringResources.resolveString(R.string.achievement_comment_description),
    R.drawable.badge_comment
) {
    override fun isUnlockedBy(user: BaseUser): Boolean {
        return user.stats.numGaveResultFeedback > 0
    }
}
