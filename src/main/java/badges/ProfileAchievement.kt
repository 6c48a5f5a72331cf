/*
 * Defines a 20 XP badge that unlocks once the user's profile description holds some text.
 */
package badges

import app.achievements.AchievementDefinition
import app.user.BaseUser
import com.quarinex.scanner.R
import com.quarinex.scanner.utils.StringResources

/**
 * Unlocked when the user has described themselves in the profile.
 */
class ProfileAchievement : AchievementDefinition(
    "profile",
    20,
    1000,
    StringResources.resolveString(R.string.achievement_profile_name),
    StringResources.resolveString(R.string.achievement_profile_description),
    R.drawable.badge_profile
) {
    override fun isUnlockedBy(user: BaseUser): Boolean {
        // A null, empty or whitespace-only description counts as missing, so spaces alone never
        // unlock it.
        return !user.userDescription.isNullOrBlank()
    }
}
