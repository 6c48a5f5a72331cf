/*
 * Holds a user's scan statistics in two forms: Firestore maps them by property name, and a Parcel
 * packs them. PropertyName pins each "is" boolean to its field name. In a parcel, the twelve Int
 * fields go into one int array and the six flags into one boolean array, followed by the breed
 * map. writeToParcel and CREATOR must keep the same order.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import android.os.Parcel
import android.os.Parcelable
import app.stats.BreedScanRecord
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName

/**
 * The scan statistics stored in the user document: counters, the input kinds used, what was
 * scanned of each breed, the social actions counted for achievements, the scan streak (days as
 * local day numbers) and the last rating request (seconds since the epoch).
 */
data class UserStatsDocument @JvmOverloads constructor(
    var numStartedRuns: Int = 0,
    var numFinishedRuns: Int = 0,
    var numNonEmptyResults: Int = 0,
    var numOpenedDatabaseEntry: Int = 0,
    var numGaveResultFeedback: Int = 0,
    var numSharedResultImage: Int = 0,
    var numPostsPublished: Int = 0,
    @get:PropertyName("isUsedInputCamPhoto") @set:PropertyName("isUsedInputCamPhoto")
    var isUsedInputCamPhoto: Boolean = false,
    @get:PropertyName("isUsedInputCamVideo") @set:PropertyName("isUsedInputCamVideo")
    var isUsedInputCamVideo: Boolean = false,
    @get:PropertyName("isUsedInputGalleryPhoto") @set:PropertyName("isUsedInputGalleryPhoto")
    var isUsedInputGalleryPhoto: Boolean = false,
    @get:PropertyName("isOpenedHistoryEntry") @set:PropertyName("isOpenedHistoryEntry")
    var isOpenedHistoryEntry: Boolean = false,
    @get:PropertyName("isReranHistoryEntry") @set:PropertyName("isReranHistoryEntry")
    var isReranHistoryEntry: Boolean = false,
    var scannedBreedInfos: Map<String, ScannedBreedInfoProperties>? = null,
    var numLikesGiven: Int = 0,
    var numFollowedUsers: Int = 0,
    var lastScanDay: Int = 0,
    var scanStreakDays: Int = 0,
    var lastRatingRequestTime: Int = 0,
    @get:PropertyName("isRatedApp") @set:PropertyName("isRatedApp")
    var isRatedApp: Boolean = false,
) : DBObjectProperties, Parcelable {

    /**
     * Kept out of the stored fields; it returns the interface default.
     */
    @get:Exclude
    override val fieldsToSave: List<String>?
        get() = super.fieldsToSave

    /**
     * Excluded so that Firestore does not write the stability as a document field.
     */
    @Exclude
    override fun getStability(): Int = super<DBObjectProperties>.getStability()

    /** A copy of these statistics (the generated copy with all defaults, for Java). */
    fun copy(): UserStatsDocument = copy(numStartedRuns = numStartedRuns)

    /** The scanned breeds as records, by breed key. */
    fun convertScannedBreedInfosFromDB(): MutableMap<String, BreedScanRecord> =
        HashMap(scannedBreedInfos.orEmpty().mapValues { (key, info) -> BreedScanRecord(key, info) })

    /**
     * The parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The array order is a contract: createFromParcel reads these values by index 0 to 11, so
        // inserting a field here shifts every later index.
        dest.writeIntArray(
            intArrayOf(
                numStartedRuns, numFinishedRuns, numNonEmptyResults, numOpenedDatabaseEntry,
                numGaveResultFeedback, numSharedResultImage, numPostsPublished,
                numLikesGiven, numFollowedUsers, lastScanDay, scanStreakDays, lastRatingRequestTime
            )
        )
        // The flags are read back by index 0 to 5 in this order; isRatedApp is index 5.
        dest.writeBooleanArray(
            booleanArrayOf(
                isUsedInputCamPhoto, isUsedInputCamVideo, isUsedInputGalleryPhoto,
                isOpenedHistoryEntry, isReranHistoryEntry, isRatedApp
            )
        )
        val infos = scannedBreedInfos
        // -1 marks a null map and 0 an empty one, so a round trip keeps null distinct from empty.
        dest.writeInt(infos?.size ?: -1)
        infos?.forEach { (key, info) ->
            dest.writeString(key)
            // Each entry is its key followed by the info's own parcel form, which
            // ScannedBreedInfoProperties.CREATOR reads back.
            info.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserStatsDocument> = object : Parcelable.Creator<UserStatsDocument> {
            override fun createFromParcel(source: Parcel): UserStatsDocument {
                // writeToParcel always writes both arrays, so neither is read as null here.
                val counts = source.createIntArray()!!
                val flags = source.createBooleanArray()!!
                val size = source.readInt()
                // A negative size restores null. LinkedHashMap keeps the entries in the order they
                // were written.
                val infos = if (size < 0) null else LinkedHashMap<String, ScannedBreedInfoProperties>().apply {
                    repeat(size) { put(source.readString()!!, ScannedBreedInfoProperties.CREATOR.createFromParcel(source)) }
                }
                // The constructor order differs from the parcel order. counts[7] to counts[11]
                // (numLikesGiven to lastRatingRequestTime) come after the map, and flags[5]
                // (isRatedApp) comes last.
                return UserStatsDocument(
                    counts[0], counts[1], counts[2], counts[3], counts[4], counts[5], counts[6],
                    flags[0], flags[1], flags[2], flags[3], flags[4], infos,
                    counts[7], counts[8], counts[9], counts[10], counts[11], flags[5]
                )
            }

            override fun newArray(size: Int): Array<UserStatsDocument?> = arrayOfNulls(size)
        }
    }
}
