/*
 * Adapts a serializable app result feedback to the ResultFeedback interface. Its history entry and
 * variant are converted on each access, using the Firestore database it carries. Parceling writes
 * the inner object as Serializable and then the database, and the creator reads them back in that
 * order.
 */
package com.quarinex.scanner.persisting.firestore.extensions

import android.os.Parcel
import android.os.Parcelable
import feedback.AppResultFeedback
import app.entity.wrapper.toOwnHistoryEntry
import app.feedback.Feedback
import app.feedback.UserFeedback
import com.quarinex.scanner.persisting.database.entities.OwnHistoryEntry
import com.quarinex.scanner.persisting.database.entities.ResultFeedback
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase

internal class OwnResultFeedback(val inner: AppResultFeedback, val db: FirestoreDatabase) : ResultFeedback {
    override val historyEntry: OwnHistoryEntry? get() = inner.historyEntry.toOwnHistoryEntry(db)
    override val variant: Feedback
        get() = inner.feedbackVariant() ?: Feedback.UnknownFeedback

    /**
     * Converts the feedback using this result's id, then persists it and syncs it, one after the
     * other within the suspend call.
     */
    override suspend fun giveAdditionalUserFeedback(userFeedback: UserFeedback) {
        val appUserFeedback = userFeedback.asAppUserFeedback(inner.id)
        appUserFeedback.persist()
        appUserFeedback.sync()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(inner)
        FirestoreDatabase.DatabaseParceler.write(db, dest, flags)
    }

    companion object CREATOR : Parcelable.Creator<OwnResultFeedback> {
        override fun createFromParcel(source: Parcel) = OwnResultFeedback(
            inner = source.readSerializable() as AppResultFeedback,
            db = FirestoreDatabase.DatabaseParceler.create(source)
        )

        override fun newArray(size: Int): Array<OwnResultFeedback?> = arrayOfNulls(size)
    }
}
