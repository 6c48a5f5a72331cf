/*
 * Defines a badge that unlocks once the user's published post count is above zero. It passes an
 * id, two numbers, the resolved name and description text, and an icon to its base class.
 */
package badges

import app.achievements.AchievementDefinition
import app.user.BaseUser
import com.quarinex.scanner.R
import com.quarinex.scanner.utils.StringResources

/**
 * Unlocked when the user has created at least one post.
 */
class FirstPostBadge : AchievementDefinition(
    "firstPost",
    30,
    700,
    StringResources.resolveString(R.string.achievement_first_post_name),
    StringResources.resolveString(R.string.achievement_first_post_description),
    R.drawable.ic_grass
) {
    override fun isUnlockedBy(user: BaseUser): Boolean {
        return user.stats.numPostsPublished > 0
    }
}
