package com.quarinex.scanner.persisting.database.entities

import android.graphics.Bitmap
import android.os.Parcelable
import app.breed.ExtendedBreed
import app.feedback.Feedback
import app.feedback.UserFeedback
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable

/**
 * A scan (history entry) of a user as the database gives it.
 */
interface HistoryEntry : HistoryEntryEntityId {
    /** "userId/timestamp". */
    val id: String
    val recognitions: RecognitionResultList
    val timestamp: Long
    val user: ParcelableResolvable<SocialUser>
    override val userId: String
    override val timestampString: String get() = timestamp.toString()
    /** The breeds the user gave as the correct result, if the user said the result was wrong. */
    val correctedRecognition: List<ExtendedBreed>?

    fun asResolvable(): ParcelableResolvable<HistoryEntry>

    fun imageClassifiable(): List<ParcelableResolvable<Bitmap?>?>
    fun imageCropped(): ParcelableResolvable<Bitmap?>?
    fun imageHighQuality(): ParcelableResolvable<Bitmap?>?

    /** This entry as an entry of the current user's own history, or null when it is not one. */
    fun owned(): OwnHistoryEntry? = null
}

/**
 * A history entry of the current user, backed by the local history.
 */
interface OwnHistoryEntry : HistoryEntry {
    override fun owned(): OwnHistoryEntry? = this
    fun hasResult(): Boolean
    /** The local history entry. */
    fun entry(): com.quarinex.scanner.history.HistoryEntry
    val resultFeedback: ResultFeedback?
    val isPublic: Boolean
}

/**
 * The feedback a user gave on the result of one of the own history entries.
 */
interface ResultFeedback : Parcelable {
    val historyEntry: OwnHistoryEntry?
    val variant: Feedback
    suspend fun giveAdditionalUserFeedback(userFeedback: UserFeedback)
}
