/*
 * Wraps a parcelable history-entry resolvable so that it resolves to an own history entry bound to
 * a Firestore database. Resolution and identity checks pass through to the wrapped resolvable, and
 * the resolved entry is converted using the database. Parceling writes the inner resolvable first
 * and the database second, and createFromParcel reads them back in that same order.
 */
package com.quarinex.scanner.persisting.firestore.extensions

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.entity.wrapper.toOwnHistoryEntry
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.persisting.database.entities.HistoryEntryEntityId
import com.quarinex.scanner.persisting.database.entities.OwnHistoryEntry
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase

internal class OwnHistoryEntryResolvable(
    inner: ParcelableResolvable<out HistoryEntry>,
    val database: FirestoreDatabase
) : ParcelableResolvable<OwnHistoryEntry>, HistoryEntryEntityId {
    val inner: ParcelableResolvable<HistoryEntry> = inner as ParcelableResolvable<HistoryEntry>

    // The ids are only known if the wrapped resolvable carries them
    override val timestampString: String get() = (inner as? HistoryEntryEntityId)?.timestampString ?: ""
    override val userId: String get() = (inner as? HistoryEntryEntityId)?.userId ?: ""

    /**
     * Yields null when the wrapped resolvable resolves to null; otherwise the entry is converted
     * using this wrapper's database.
     */
    override suspend fun resolve() = inner.resolve()?.toOwnHistoryEntry(database)

    override fun resolvesTo(obj: Any): Boolean? = inner.resolvesTo(obj)

    /**
     * This wrapper never offers a URI, whatever the wrapped resolvable supports.
     */
    override suspend fun toUri(): Uri? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(inner, flags)
        FirestoreDatabase.DatabaseParceler.write(database, dest, flags)
    }

    companion object CREATOR : Parcelable.Creator<OwnHistoryEntryResolvable> {
        /**
         * Reads values in the order writeToParcel wrote them. The !! throws if the parcel holds
         * null where the inner resolvable should be.
         */
        override fun createFromParcel(source: Parcel): OwnHistoryEntryResolvable = OwnHistoryEntryResolvable(
            inner = source.readParcelable(OwnHistoryEntryResolvable::class.java.classLoader)!!,
            database = FirestoreDatabase.DatabaseParceler.create(source)
        )

        override fun newArray(size: Int): Array<OwnHistoryEntryResolvable?> = arrayOfNulls(size)
    }
}
