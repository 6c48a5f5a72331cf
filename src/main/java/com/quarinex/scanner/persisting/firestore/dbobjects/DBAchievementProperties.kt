/*
 * Holds an achievement's unlock time as epoch milliseconds for a Firestore document and parcels it
 * as a single long, which the creator reads back unchanged; the inherited fieldsToSave and
 * getStability are marked Exclude so Firestore does not map them as fields.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import app.achievements.PlayerAchievement
import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.Exclude

data class AchievementProperties(val unlockedDateTime: Long = 0) : DBObjectProperties, Parcelable {
    @get:Exclude
    override val fieldsToSave: List<String>?
        get() = super.fieldsToSave

    @Exclude
    override fun getStability(): Int = super<DBObjectProperties>.getStability()

    /**
     * Throws NullPointerException when the achievement's unlockedDateTime is null, because it is
     * forced non-null before its time is read.
     */
    constructor(achievement: PlayerAchievement) : this(achievement.unlockedDateTime!!.time)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AchievementProperties> = AchievementPropertiesCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(unlockedDateTime)
    }

    class AchievementPropertiesCreator : Parcelable.Creator<AchievementProperties> {
        override fun createFromParcel(parcel: Parcel) = AchievementProperties(
            parcel.readLong()
        )

        override fun newArray(size: Int) = arrayOfNulls<AchievementProperties?>(size)
    }
}
