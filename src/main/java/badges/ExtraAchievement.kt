package badges

import app.achievements.AchievementDefinition
import app.user.BaseUser
import com.quarinex.scanner.R
import com.quarinex.scanner.utils.StringResources

/**
 * Unlocked once the user has scanned a camera photo, a camera video and a gallery image.
 */
class ExtraAchievement : AchievementDefinition(
    "useAllInputTypes",
    50,
    1200,
    StringResources.resolveString(R.string.achievement_extra_name),
    StringResources.resolveString(R.string.achievement_extra_description),
    R.drawable.badge_extra
) {
    override fun isUnlockedBy(user: BaseUser): Boolean {
        return user.stats.isUsedInputCamPhoto && user.stats.isUsedInputCamVideo && user.stats.isUsedInputGalleryPhoto
    }
}
