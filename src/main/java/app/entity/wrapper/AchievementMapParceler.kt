/*
 * Parcels an AchievementManager as a map from key to AchievementParceler.Wrapper and rebuilds it
 * on read, turning each wrapper back into an achievement and attaching the currently signed-in
 * user, which is never written.
 */
package app.entity.wrapper

import android.os.Parcel
import app.achievements.AchievementManager
import app.user.AuthUser
import kotlinx.parcelize.Parceler

object AchievementMapParceler : Parceler<AchievementManager> {
    override fun create(parcel: Parcel): AchievementManager {
        val wrapperMap = mutableMapOf<String, AchievementParceler.Wrapper>()
        parcel.readMap(wrapperMap, AchievementParceler.Wrapper::class.java.classLoader)
        val map = wrapperMap.mapValues { it.value.toAchievement() }
        // Throws if no user is signed in.
        val user = AuthUser.getCurrentUser()!!
        return AchievementManager(user, map)
    }

    override fun AchievementManager.write(parcel: Parcel, flags: Int) {
        val map = this.achievements.mapValues { AchievementParceler.Wrapper(it.value) }
        parcel.writeMap(map)
    }
}
