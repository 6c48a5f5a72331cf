/*
 * Wraps a read-only map from string keys to Achievement so it can cross a Parcel. All Map reads
 * delegate to the wrapped map. writeToParcel writes the entry count and then each key/value pair.
 * CREATOR reads them back in that same order into an insertion-ordered LinkedHashMap.
 */
package app.feedback

import android.os.Parcel
import android.os.Parcelable
import com.quarinex.scanner.persisting.database.entities.Achievement

class AchievementMap(val map: Map<String, Achievement>) :
    Map<String, Achievement> by map,
    Parcelable {


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(size)
        forEach {
            dest.writeString(it.key)
            dest.writeParcelable(it.value, flags)
        }
    }

    fun withoutUnlocked(): AchievementMap {
        // Builds a new AchievementMap with only the entries whose isUnlocked is false. The
        // receiver is left unchanged.
        return AchievementMap(filter { !it.value.isUnlocked })
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AchievementMap> {
            override fun createFromParcel(parcel: Parcel): AchievementMap {
                val size = parcel.readInt()
                val map = LinkedHashMap<String?, Achievement?>(size)
                repeat(size) {
                    // The key must be read before the value to mirror writeToParcel, or every
                    // later pair shifts.
                    map[parcel.readString()] = parcel.readParcelable(AchievementMap::class.java.classLoader)
                }
                @Suppress("UNCHECKED_CAST")
                return AchievementMap(map as Map<String, Achievement>)
            }

            override fun newArray(size: Int): Array<AchievementMap?> = arrayOfNulls(size)
        }
    }

}
