/*
 * Defines a badge with a fixed id and resources; it unlocks from the user's count of shared result
 * images.
 */
package badges

import app.achievements.AchievementDefinition
import app.user.BaseUser
import com.quarinex.scanner.R
import com.quarinex.scanner.utils.StringResources

/**
 * Unlocked when the user has shared a result image.
 */
class ShareAchievement : AchievementDefinition(
    "shareYourResult",
    30,
    500,
    StringResources.resolveString(R.string.achievement_share_name),
    StringResources.resolveString(R.string.achievement_share_description),
    R.drawable.badge_share
) {
    override fun isUnlockedBy(user: BaseUser): Boolean {
        // Any positive count unlocks it, so the first share is enough.
        return user.stats.numSharedResultImage > 0
    }
}
