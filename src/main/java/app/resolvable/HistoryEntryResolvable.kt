/*
 * Refers to a history entry only by its timestamp and resolves it on demand through the
 * HistoryStore singleton. Because the timestamp is the only state, parcelling writes and reads
 * back just that long. toResolvable builds the same reference from an existing entry. As a
 * HistoryEntryEntityId, it derives its id string from the timestamp.
 */
package app.resolvable

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.user.AuthUser
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.history.HistoryStore
import com.quarinex.scanner.persisting.database.entities.HistoryEntryEntityId
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.matchOther

class HistoryEntryResolvable(
    private val timestamp: Long
) : ParcelableResolvable<HistoryEntry>, HistoryEntryEntityId {

    override val timestampString get() = timestamp.toString()

    /**
     * Read on each access from whoever is signed in at that moment, falling back to an empty
     * string when nobody is.
     */
    override val userId get() = AuthUser.getCurrentUser()?.id ?: ""

    override suspend fun resolve() = HistoryStore.getInstance().getEntry(timestamp)

    override suspend fun toUri(): Uri? = null

    override fun resolvesTo(obj: Any): Boolean? = matchOther(obj)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(timestamp)
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<HistoryEntryResolvable> {
            override fun createFromParcel(parcel: Parcel): HistoryEntryResolvable {
                // Reads the same single long that writeToParcel wrote.
                return HistoryEntryResolvable(parcel.readLong())
            }

            override fun newArray(size: Int): Array<HistoryEntryResolvable?> {
                return arrayOfNulls(size)
            }
        }
    }


}

fun HistoryEntry.toResolvable() = HistoryEntryResolvable(this.timestamp)
