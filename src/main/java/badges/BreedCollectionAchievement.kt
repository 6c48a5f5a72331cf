/*
 * Defines a badge worth 1000 XP that unlocks by checking the user's scanned closed-world breed
 * keys against the classifier's supported breed list.
 */
package badges

import app.achievements.AchievementDefinition
import app.user.BaseUser
import com.quarinex.scanner.R
import com.quarinex.scanner.ai.siwalu.OfflineClassifier
import com.quarinex.scanner.utils.StringResources

/**
 * Unlocked once every breed the classifier knows of this app's animal has been scanned.
 */
class BreedCollectionAchievement : AchievementDefinition(
    "scanAllClosed",
    1000,
    400,
    StringResources.resolveString(R.string.achievement_breed_collection_name),
    StringResources.resolveString(R.string.achievement_breed_collection_description),
    R.drawable.badge_breed_collection
) {
    override fun isUnlockedBy(user: BaseUser): Boolean {
        // Extra keys in closedWorldEntries are ignored, and if the supported list were empty,
        // containsAll would return true at once.
        return user.stats.closedWorldEntries.keys.containsAll(OfflineClassifier.getSupportedBreedKeysClosedWorld())
    }
}
