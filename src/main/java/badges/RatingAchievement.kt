package badges

import app.achievements.AchievementDefinition
import app.user.BaseUser
import com.quarinex.scanner.R
import com.quarinex.scanner.utils.StringResources

/**
 * Unlocked when the user has agreed to rate the app in the store.
 */
class RatingAchievement : AchievementDefinition(
    "rateApp",
    30,
    1100,
    StringResources.resolveString(R.string.achievement_rating_name),
    StringResources.resolveString(R.string.achievement_rating_description),
    R.drawable.badge_rating
) {
    override fun isUnlockedBy(user: BaseUser): Boolean {
        return user.stats.isRatedApp
    }
}
