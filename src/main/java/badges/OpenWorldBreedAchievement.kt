package badges

import app.achievements.AchievementDefinition
import app.stats.BreedScanRecord
import app.user.BaseUser
import com.quarinex.scanner.R
import com.quarinex.scanner.utils.StringResources
import config.BreedFlavor

/**
 * Unlocked once the animal of another app of the family ([flavor]) has been found in 10 scans. Its
 * id is "openWorld" and the animal's key with an upper-case first letter, e.g. "openWorldDog".
 */
class OpenWorldBreedAchievement(private val flavor: BreedFlavor) : AchievementDefinition(
    "openWorld" + flavor.breedKey.replaceFirstChar { it.uppercase() },
    100,
    250,
    StringResources.getFormattedString(R.string.achievement_open_world_name, flavor.breed.displayName),
    StringResources.getFormattedString(R.string.achievement_open_world_description, flavor.breed.displayName),
    flavor.iconResId
) {
    override fun isUnlockedBy(user: BaseUser): Boolean {
        val record = user.stats.scannedBreeds[flavor.breedKey] as BreedScanRecord?
        return (record?.numScans ?: 0) >= 10
    }
}
