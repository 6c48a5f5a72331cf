/*
 * Adapts a locally stored history entry from HistoryStore to the OwnHistoryEntry interface,
 * forwarding most properties to the wrapped entry and tagging it with whichever user is signed in
 * at the time. Images are not handed out directly. Each image accessor returns a parcelable
 * ImageResolvable that keeps only a reference to the entry, the image kind and an optional index,
 * and it loads the bitmap on Dispatchers.IO when resolved. HistoryEntryResolvable reloads the
 * entry by looking up its timestamp in HistoryStore, so the timestamp acts as the key, and an
 * entry that no longer has minimum data resolves to null.
 */
package app.entity.wrapper

import android.graphics.Bitmap
import android.net.Uri
import app.breed.ExtendedBreed
import android.os.Parcel
import android.os.Parcelable
import app.feedback.ClassificationRecognitionList
import app.user.AuthUser
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.history.HistoryStore
import com.quarinex.scanner.persisting.database.entities.ClassificationRecognition
import com.quarinex.scanner.persisting.database.entities.OwnHistoryEntry
import com.quarinex.scanner.persisting.database.entities.RecognitionResultList
import com.quarinex.scanner.persisting.database.entities.ResultFeedback
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.HistoryEntryEntityId
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase
import com.quarinex.scanner.persisting.firestore.extensions.asResultFeedback
import com.quarinex.scanner.persisting.firestore.resolvable.matchOther
import feedback.BreedFeedback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Wraps one history entry; `db` is passed into every resolvable created here so that parcelled
 * references carry it along.
 */
internal class OwnedHistoryEntry(
    val inner: HistoryEntry, private val db: FirestoreDatabase
) : OwnHistoryEntry {

    /**
     * Parcelable reference to a history entry keyed only by its timestamp; it holds no entry data,
     * so each resolve reads the store again.
     */
    class HistoryEntryResolvable(
        val timestamp: Long,
        val db: FirestoreDatabase
    ) : ParcelableResolvable<OwnedHistoryEntry>, HistoryEntryEntityId  {

        /**
         * Empty string when no user is logged in, so the id can still be read while signed out.
         */
        override val userId: String
            get() = db.currentLoggedinUser()?.id ?: ""

        override val timestampString: String
            get() = timestamp.toString()

        /**
         * Returns null both when no entry has this timestamp and when the found entry fails
         * hasMinimumDataToStayAlive.
         */
        override suspend fun resolve(): OwnedHistoryEntry? = withContext(Dispatchers.IO) {
            HistoryStore.instance().entryForTimestamp(timestamp)?.takeIf {
                it.hasMinimumDataToStayAlive()
            }?.let { entry ->
                OwnedHistoryEntry(entry, db)
            }
        }

        override fun resolvesTo(obj: Any): Boolean? {
            return matchOther(obj)
        }

        override suspend fun toUri(): Uri? = null

        override fun describeContents(): Int = 0

        /**
         * The write order (timestamp, then database) must match the read order in
         * createFromParcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(timestamp)
            FirestoreDatabase.DatabaseParceler.write(db, dest, flags)
        }

        companion object CREATOR : Parcelable.Creator<HistoryEntryResolvable> {
            override fun createFromParcel(parcel: Parcel): HistoryEntryResolvable {
                return HistoryEntryResolvable(parcel.readLong(), FirestoreDatabase.DatabaseParceler.create(parcel))
            }

            override fun newArray(size: Int): Array<HistoryEntryResolvable?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Parcelable reference to one image of an entry: resolving first resolves `me` and then picks
     * the bitmap by `type`; `index` is used only for Classification, where null means 0.
     */
    class ImageResolvable(
        val me: ParcelableResolvable<OwnedHistoryEntry>,
        val type: ImageKind,
        val index: Int?
    ) : ParcelableResolvable<Bitmap> {

        enum class ImageKind {
            HighQuality,
            Cropped,
            Classification
        }

        /**
         * Each call resolves the entry again; the !! assertions throw a NullPointerException if
         * the entry no longer resolves or the requested high-quality or cropped bitmap is null.
         */
        override suspend fun resolve(): Bitmap? = withContext(Dispatchers.IO) {
            when (type) {
                ImageKind.HighQuality -> me.resolve()!!.inner.bitmapHighQuality!!
                ImageKind.Cropped -> me.resolve()!!.inner.bitmapCropped!!
                ImageKind.Classification -> me.resolve()!!.inner.getClassifiableImage(index ?: 0)
            }
        }

        override suspend fun toUri(): Uri? = null

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(me, flags)
            dest.writeString(type.name)
            // A leading flag marks whether the optional index follows
            if (index != null) {
                dest.writeInt(1)
                dest.writeInt(index)
            } else {
                dest.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<ImageResolvable> {
            /**
             * Reads fields in the order writeToParcel wrote them; a leading 0 yields a null index
             * without reading a second int.
             */
            override fun createFromParcel(parcel: Parcel): ImageResolvable {
                return ImageResolvable(
                    parcel.readParcelable<ParcelableResolvable<OwnedHistoryEntry>>(ImageResolvable::class.java.classLoader)!!,
                    ImageKind.valueOf(parcel.readString()!!),
                    parcel.readInt().let { if (it == 0) null else parcel.readInt() }
                )
            }

            override fun newArray(size: Int): Array<ImageResolvable?> {
                return arrayOfNulls(size)
            }
        }


    }

    /**
     * Images are addressed through a new HistoryEntryResolvable built from this entry's timestamp,
     * not through this wrapper object.
     */
    private fun resolvableForImage(type: ImageResolvable.ImageKind, index: Int? = null): ImageResolvable {
        return ImageResolvable(
            HistoryEntryResolvable(timestamp, db),
            type,
            index
        )
    }

    override val userId: String
        get() = currentUser()?.id ?: ""

    override fun asResolvable(): ParcelableResolvable<OwnHistoryEntry> {
        return HistoryEntryResolvable(timestamp, db)
    }

    override val timestamp: Long
        get() = inner.timestamp

    /**
     * Null unless the stored feedback is a BreedFeedback.
     */
    override val correctedRecognition: List<ExtendedBreed>?
        get() = (inner.resultFeedback as? BreedFeedback)?.correctedRecognition()

    /**
     * Asserts a logged-in user and throws when AuthUser has none.
     */
    override val user: ParcelableResolvable<SocialUser>
        get() = UserMapper.toAuthenticatedSocialUser(currentUser()!!, db).asResolvable()

    /**
     * Joins user id and timestamp, e.g. user "u1" with timestamp 1700 gives "u1/1700"; it also
     * requires a logged-in user.
     */
    override val id: String
        get() = "${currentUser()!!.id}/${timestampText()}"

    override val recognitions: RecognitionResultList
        get() {
            // Without a stored result a new ClassificationRecognitionList is returned, so this
            // property is never null.
            return inner.result?.toRecognitionResultList()
                ?: ClassificationRecognitionList(1.0)
        }

    override fun hasResult(): Boolean {
        return inner.hasResult()
    }

    override fun imageClassifiable(): List<ParcelableResolvable<Bitmap>> {
        // Creates one resolvable per classifiable image, using the list position as the index that
        // ImageResolvable later passes to getClassifiableImage.
        return inner.classifiableImages.mapIndexed { index, _ ->
            resolvableForImage(ImageResolvable.ImageKind.Classification, index)
        }.toList()
    }

    override fun imageCropped(): ParcelableResolvable<Bitmap>? {
        // Returns null when the entry has no cropped bitmap at this moment; the bitmap itself is
        // read again on resolve.
        return inner.bitmapCropped?.let {
            resolvableForImage(ImageResolvable.ImageKind.Cropped)
        }
    }

    override fun imageHighQuality(): ParcelableResolvable<Bitmap>? {
        return inner.bitmapHighQuality?.let {
            resolvableForImage(ImageResolvable.ImageKind.HighQuality)
        }
    }

    override fun entry(): HistoryEntry = inner
    /**
     * Converts stored feedback with this wrapper's database; null when the entry has no feedback.
     */
    override val resultFeedback: ResultFeedback?
        get() = inner.resultFeedback?.let { it.asResultFeedback(db) }

    override val isPublic: Boolean
        get() = inner.isPublic

    /**
     * Reads the user on each call, so userId, user and id reflect whoever is logged in when they
     * are read.
     */
    fun currentUser() = AuthUser.getCurrentUser()
    fun timestampText() = inner.timestamp.toString()
}
