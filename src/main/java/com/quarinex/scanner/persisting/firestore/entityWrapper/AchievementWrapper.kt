/*
 * Presents an app achievement definition as a database achievement of one stored user. The static
 * fields come from the definition, while the unlock date comes from the user's stored gaming
 * profile. In a parcel it is written as the user document, the database handle and the achievement
 * id, and the definition is found again by that id.
 */
package com.quarinex.scanner.persisting.firestore.entityWrapper

import android.os.Parcel
import android.os.Parcelable
import app.achievements.AchievementDefinition
import com.quarinex.scanner.persisting.database.entities.Achievement
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase
import com.quarinex.scanner.persisting.firestore.dbobjects.SiwaluUser
import java.util.Date

/**
 * The achievement [challenge] of a stored [user]; unlocked when the user's profile has it.
 */
internal class AchievementWrapper(val user: FirestoreUser, val challenge: AchievementDefinition) : Achievement {
    override val id: String get() = challenge.id
    override val title: String get() = challenge.title
    override val xp: Int get() = challenge.xp
    override val xpText: String get() = challenge.xpText
    override val sortPriority: Int get() = challenge.sortPriority
    override val badgeIconKey: Int? get() = challenge.iconRes
    /**
     * Null while the id is not a key in the user's unlocked achievements, which means the
     * achievement is still locked.
     */
    override val unlockedDateTime: Date?
        get() = user.user.properties.gamingProfile.unlockedAchievements[id]?.let { Date(it.unlockedDateTime) }
    override val socialUser: SocialUser get() = user

    override fun describeContents(): Int = 0

    /**
     * Writes only the id, not the definition; the reader looks the definition up again among all
     * definitions.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        user.user.writeToParcel(dest, flags)
        FirestoreDatabase.DatabaseParceler.write(user.db, dest, flags)
        dest.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AchievementWrapper> = object : Parcelable.Creator<AchievementWrapper> {
            override fun createFromParcel(source: Parcel): AchievementWrapper {
                // Reads in writeToParcel's order: the user document, then the database, then the
                // id.
                val user = FirestoreUser(SiwaluUser.CREATOR.createFromParcel(source), FirestoreDatabase.DatabaseParceler.create(source))
                return AchievementWrapper(user, AchievementDefinition.getAll()[source.readString()] as AchievementDefinition)
            }

            override fun newArray(size: Int): Array<AchievementWrapper?> = arrayOfNulls(size)
        }
    }
}
