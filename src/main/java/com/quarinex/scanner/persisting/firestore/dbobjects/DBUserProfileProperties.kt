/*
 * Stores a user's gaming profile: total XP plus unlocked achievements keyed by definition key. It
 * can rebuild PlayerAchievement objects from that data and round-trip itself through a Parcel. In
 * the parcel, the XP comes first, then the entry count, then each key followed by its
 * AchievementProperties. CREATOR reads the same sequence back into an ordered map.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import android.os.Parcel
import android.os.Parcelable
import app.achievements.PlayerAchievement
import app.achievements.AchievementDefinition
import app.user.BaseUser
import com.google.firebase.firestore.Exclude
import java.util.Date

data class UserProfileProperties(
    val totalXP: Int = 0,
    val unlockedAchievements: Map<String, AchievementProperties> = emptyMap(),
) : DBObjectProperties, Parcelable {

    /**
     * Looks up each stored key in AchievementDefinition.getAll() and builds a PlayerAchievement
     * with the given user, the definition and a Date made from unlockedDateTime. The result is a
     * HashMap, so it does not keep the stored order.
     */
    fun convertUnlockedAchievementsFromDB(siwaluUser: BaseUser): Map<String, PlayerAchievement> {
        val achievements = HashMap<String, PlayerAchievement>()
        val definitions = AchievementDefinition.getAll()
        for ((definitionKey, achievementProps) in unlockedAchievements) {
            val definition = definitions[definitionKey]

            // Entries without a known definition are skipped
            if (definition != null) {
                val unlockedAchievement = PlayerAchievement(siwaluUser, definition, Date(achievementProps.unlockedDateTime))
                achievements[definitionKey] = unlockedAchievement
            }
        }

        return achievements
    }

    @get:Exclude
    override val fieldsToSave: List<String>?
        get() = super.fieldsToSave

    @Exclude
    override fun getStability(): Int = super<DBObjectProperties>.getStability()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(totalXP)
        // The count written first tells createFromParcel how many key and value pairs follow. For
        // example, two entries give XP, 2, key1, value1, key2, value2.
        dest.writeInt(unlockedAchievements.size)
        for ((k, v) in unlockedAchievements) {
            dest.writeString(k)
            v.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserProfileProperties> = object : Parcelable.Creator<UserProfileProperties> {
            override fun createFromParcel(source: Parcel): UserProfileProperties {
                val totalXP = source.readInt()
                val unlockedAchievementsSize = source.readInt()
                // The LinkedHashMap is presized to the count and keeps entries in parcel order,
                // which is the iteration order of the written map.
                val unlockedAchievements = LinkedHashMap<String, AchievementProperties>(unlockedAchievementsSize)
                for (i in 0 until unlockedAchievementsSize) {
                    // The cast throws if a null key was read. Keys come from a Map<String, ...>,
                    // so they are written as non-null strings.
                    val key = source.readString() as String
                    val value = AchievementProperties.CREATOR.createFromParcel(source)
                    unlockedAchievements[key] = value
                }
                return UserProfileProperties(
                    totalXP, unlockedAchievements
                )
            }

            override fun newArray(size: Int): Array<UserProfileProperties?> {
                return arrayOfNulls(size)
            }
        }
    }
}
