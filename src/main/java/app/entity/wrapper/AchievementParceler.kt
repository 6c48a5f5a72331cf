/*
 * Writes a PlayerAchievement into a Parcel as a nested Wrapper and reads it back, rebuilding the
 * achievement from its stored id and unlock time plus the signed-in user and the matching
 * definition.
 */
package app.entity.wrapper

import android.os.Parcel
import android.os.Parcelable
import app.achievements.PlayerAchievement
import app.achievements.AchievementDefinition
import app.user.AuthUser
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import java.util.Date

object AchievementParceler : Parceler<PlayerAchievement> {

    override fun create(parcel: Parcel): PlayerAchievement {
        // Throws if the parcel holds a null at this position.
        return parcel.readParcelable<Wrapper>(Wrapper::class.java.classLoader)!!.toAchievement()
    }


    override fun PlayerAchievement.write(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(Wrapper(this), 0)
    }

    /**
     * Parcelable form of an achievement: only its id and the unlock time are stored,
     * the achievement itself is rebuilt from its definition when read.
     */
    @Parcelize
    data class Wrapper(
        val challangeID: String,
        val unlockTimestamp: Long?
    ): Parcelable {

        /**
         * A locked achievement has no unlock date, so its timestamp is stored as null.
         */
        constructor(achievement: PlayerAchievement) : this(
            challangeID = achievement.id,
            unlockTimestamp = achievement.unlockedDateTime?.time)

        fun toAchievement(): PlayerAchievement {
            val unlockDate = unlockTimestamp?.let { Date(it) }
            val user = AuthUser.getCurrentUser()!!
            // Throws if no definition is registered under the stored id.
            val achievementDefinition =
                AchievementDefinition.getAll()[challangeID] as AchievementDefinition
            // Only unlocked achievements pass a date to the constructor.
            return if (unlockDate != null) {
                 PlayerAchievement(user,
                    achievementDefinition,
                     unlockDate)
            } else {
                PlayerAchievement(user,
                    achievementDefinition)
            }
        }
    }

}
