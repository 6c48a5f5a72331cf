package app.entity.wrapper

import android.os.Parcel
import android.os.Parcelable
import app.achievements.Achievement2
import app.achievements.AchievementDefinition
import app.user.AuthUser
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import java.util.Date

object AchievementParceler : Parceler<Achievement2> {

    override fun create(parcel: Parcel): Achievement2 {
        // Throws if the parcel holds null here.
        return parcel.readParcelable<Wrapper>(Wrapper::class.java.classLoader)!!.toAchievement()
    }


    override fun Achievement2.write(parcel: Parcel, flags: Int) {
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
         * Only the id and the unlock time in epoch milliseconds are kept. A null time means not
         * unlocked.
         */
        constructor(achievement: Achievement2) : this(
            challangeID = achievement.id,
            unlockTimestamp = achievement.unlockedDateTime?.time)

        fun toAchievement(): Achievement2 {
            val unlockDate = unlockTimestamp?.let { Date(it) }
            // The achievement is rebuilt for the user signed in when it is read, not the one who
            // wrote it. This throws if nobody is signed in.
            val user = AuthUser.getCurrentUser()!!
            val achievementDefinition =
                AchievementDefinition.getAll()[challangeID] as AchievementDefinition
            return if (unlockDate != null) {
                 Achievement2(user,
                    achievementDefinition,
                     unlockDate)
            } else {
                Achievement2(user,
                    achievementDefinition)
            }
        }
    }

}
