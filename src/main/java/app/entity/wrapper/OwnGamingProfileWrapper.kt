/*
 * Adapts an AchievementManager to the OwnGamingProfile interface, converting each achievement with
 * toOwnAchievement and the FirestoreDatabase it is given. The full map is built once per instance
 * on first access, while locked and unlockable achievements are converted again on every call.
 * Parcelize writes both fields through their TypeParcelers.
 */
package app.entity.wrapper

import android.os.Parcelable

import app.achievements.AchievementManager
import app.feedback.AchievementMap
import app.feedback.wrapMap

import com.quarinex.scanner.persisting.database.entities.OwnAchievement
import com.quarinex.scanner.persisting.database.entities.OwnGamingProfile
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

/**
 * When converting the [AchievementManager] to an [OwnGamingProfile], don't forget to provide a
 * [FirestoreDatabase] instance.
 */
@Parcelize
@TypeParceler<AchievementManager, AchievementMapParceler>()
@TypeParceler<FirestoreDatabase, FirestoreDatabase.DatabaseParceler>()
internal class OwnGamingProfileWrapper(
    private val inner: AchievementManager,
    private val database: FirestoreDatabase
) : OwnGamingProfile, Parcelable {
    private val allAchievements: AchievementMap by lazy { buildAllAchievements() }

    private fun buildAllAchievements(): AchievementMap {

        // A LinkedHashMap keeps the keys in the order inner.achievements yields them.
        val map = LinkedHashMap<String, OwnAchievement>()
        for (key in inner.achievements.keys) {
            map[key] = inner.achievements[key]!!.toOwnAchievement(database)
        }
        return AchievementMap(map)
    }

    override val allAchievement: AchievementMap get() = allAchievements
    // Converted anew on each read, unlike allAchievement.
    override val lockedAchievements: AchievementMap get() = inner.lockedAchievements.mapValues { (_, ach) -> ach.toOwnAchievement( database) }.wrapMap()
    override val totalXP: Int get() = inner.totalXP
    override fun unlockAvailable(): List<OwnAchievement> = inner.unlockAvailable().map { it.toOwnAchievement(database) }
}
