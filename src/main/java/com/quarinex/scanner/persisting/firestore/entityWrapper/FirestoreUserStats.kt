/*
 * Presents the stats document stored inside a Firestore user's properties through the app's
 * UserStats interface. Each property reads through the wrapped FirestoreUser at access time, so
 * values follow whatever document that user currently holds. When the scanned-breed map is absent,
 * the result is zero, false or an empty map. Breed infos are filtered to closed-world supported
 * keys before they are exposed or summed. A nested resolvable reaches the stats through the user's
 * resolvable. It shares the user's Firestore document, parcels only that user resolvable, and
 * rebuilds the stats wrapper from the resolved user.
 */
package com.quarinex.scanner.persisting.firestore.entityWrapper

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.breed.ExtendedBreed
import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.database.entities.OwnUserStats
import com.quarinex.scanner.persisting.database.entities.ScannedBreedInfo
import com.quarinex.scanner.persisting.database.entities.UserStats
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.firestore.dbobjects.UserStatsDocument
import com.quarinex.scanner.persisting.firestore.resolvable.FirebaseResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.UserResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.mustHave

internal class FirestoreUserStats(val user: FirestoreUser) :
    UserStats {
    /**
     * A getter rather than a stored value, so each access reads the user's current properties.
     */
    private val stats: UserStatsDocument
        get() = user.user.properties.stats

    /**
     * Null whenever owning() on the user yields null.
     */
    override fun owned(): OwnUserStats? = user.owning()?.stats

    /**
     * Built from the user's id and database, so resolving fetches the user again instead of
     * reusing this instance.
     */
    override fun asResolvable(): ParcelableResolvable<UserStats> =
        UserStatsResolvable(
            user = FirestoreUser.FirestoreUserResolvable(
                UserResolvable(user.id),
                user.db
            )
        ).mustHave()

    /**
     * Resolvable for [FirestoreUserStats], resolved through the resolvable of its user.
     */
    class UserStatsResolvable(
        val user: FirestoreUser.FirestoreUserResolvable,
    ) : FirebaseResolvable<FirestoreUserStats> {
        // Stats are stored inside the user's document, so the reference is the user's own.
        override val dbDocument: DocumentReference
            get() = user.dbDocument
        // Yields null when the user cannot be resolved.
        override suspend fun resolve(): FirestoreUserStats? = user.resolve()?.let { FirestoreUserStats(it) }

        override suspend fun toUri(): Uri? = null

        /** Serialization */
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UserStatsResolvable> =  object : Parcelable.Creator<UserStatsResolvable> {
                // Only the user resolvable is read, matching what writeToParcel writes.
                override fun createFromParcel(parcel: Parcel): UserStatsResolvable {
                    return UserStatsResolvable(
                        user = FirestoreUser.FirestoreUserResolvable.CREATOR.createFromParcel(parcel)
                    )
                }

                override fun newArray(size: Int): Array<UserStatsResolvable?> {
                    return arrayOfNulls<UserStatsResolvable?>(size)
                }

            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            user.writeToParcel(dest, flags)
        }
    }

    /**
     * String keys use the interface's default implementation.
     */
    override fun hasScanned(key: String) = super.hasScanned(key)
    override fun hasScanned(breed: ExtendedBreed): Boolean {
        // False when the scanned-breed map is missing.
        return stats.scannedBreedInfos?.containsKey(breed.key) ?: false
    }

    /**
     * Read from the unfiltered map, so the closed-world filter does not apply. The result is 0 if
     * the map or the "human_being" entry is missing.
     */
    override val numHumanScans: Int
        get() = stats.scannedBreedInfos?.get("human_being")?.numScans ?: 0
    /**
     * Sums over the filtered map. For example, supported entries with 3 and 4 scans plus an
     * unsupported entry with 5 scans give 7.
     */
    override val numClosedWorldScans: Int
        get() = scannedBreedInfosClosedWorld.values.sumOf { it.numScans }

    /**
     * Rebuilt on every access, including each time numClosedWorldScans is read.
     */
    override val scannedBreedInfosClosedWorld: Map<String, ScannedBreedInfo>
        get() = stats.scannedBreedInfos?.closedWorldAsDatabase() ?: emptyMap()

    override val numNonEmptyResults: Int
        get() = stats.numNonEmptyResults

    override val numOpenedDatabaseEntry: Int
        get() = stats.numOpenedDatabaseEntry
    override val numStartedRuns: Int
        get() = stats.numStartedRuns
    override val numFinishedRuns: Int
        get() = stats.numFinishedRuns

    override val numGaveResultFeedback: Int
        get() = stats.numGaveResultFeedback

    override val numSharedResultImage: Int
        get() = stats.numSharedResultImage

    override val isUsedInputCamPhoto: Boolean
        get() = stats.isUsedInputCamPhoto
    override val isUsedInputCamVideo: Boolean
        get() = stats.isUsedInputCamVideo
    override val isUsedInputGalleryPhoto: Boolean
        get() = stats.isUsedInputGalleryPhoto
    override val isOpenedHistoryEntry: Boolean
        get() = stats.isOpenedHistoryEntry
    override val isReranHistoryEntry: Boolean
        get() = stats.isReranHistoryEntry
}
