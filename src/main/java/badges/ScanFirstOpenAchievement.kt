package badges

import app.achievements.AchievementDefinition
import app.user.BaseUser
import com.quarinex.scanner.R
import com.quarinex.scanner.utils.StringResources
import config.BreedFlavor

/**
 * Unlocked by the first scan that finds the animal of another app of the family ([flavor]), which
 * this app recognizes as an open-world class.
 */
class ScanFirstOpenAchievement(id: String, private val flavor: BreedFlavor) : AchievementDefinition(
    id,
    50,
    150,
    StringResources.getFormattedString(R.string.achievement_scan_first_open_name, flavor.breed.displayName),
    StringResources.getFormattedString(R.string.achievement_scan_first_open_description, flavor.breed.displayName),
    flavor.iconResId
) {
    override fun isUnlockedBy(user: BaseUser): Boolean {
        return user.stats.hasScannedBreedName(flavor.breedKey)
    }
}
