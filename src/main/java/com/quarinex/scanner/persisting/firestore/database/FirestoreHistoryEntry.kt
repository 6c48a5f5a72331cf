/*
 * Wraps a Firestore history record (DBHistoryEntry) and its FirestoreCaches environment as a
 * HistoryEntry, working out ids, recognitions, feedback breeds and image handles from the stored
 * properties on every access. Callers that need to pass an entry or its author between components
 * get parcelable resolvable handles; on resolve, these forward to FirebaseHistoryEntryResolvable
 * or UserResolvable and wrap the result with the database or its environment. Each handle's parcel
 * holds the inner id followed by the database, and its creator reads them back in that same order.
 * Stored recognitions are turned into ClassificationRecognition items inside a read-only
 * RecognitionResultList that also survives parceling.
 */
package com.quarinex.scanner.persisting.firestore.database

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.history.HistoryStore
import com.quarinex.scanner.persisting.database.entities.ClassificationRecognition
import com.quarinex.scanner.persisting.database.entities.HistoryEntry
import com.quarinex.scanner.persisting.database.entities.HistoryEntryEntityId
import com.quarinex.scanner.persisting.database.entities.OwnHistoryEntry
import com.quarinex.scanner.persisting.database.entities.RecognitionResultList
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.firestore.FirestoreImageTypes.FirestoreImageKinds.ClassifiableImageKind
import com.quarinex.scanner.persisting.firestore.FirestoreImageTypes.FirestoreImageKinds.CroppedImageKind
import com.quarinex.scanner.persisting.firestore.FirestoreImageTypes.FirestoreImageKinds.HighQualityImageKind
import com.quarinex.scanner.persisting.firestore.dbobjects.DBHistoryEntry
import com.quarinex.scanner.persisting.firestore.dbobjects.HistoryEntryProperties
import com.quarinex.scanner.persisting.firestore.entityWrapper.asDatabaseUser
import com.quarinex.scanner.persisting.firestore.resolvable.FirebaseHistoryEntryResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.FirebaseResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.HistoryStorageImageResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.UserResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.mustHave
import com.quarinex.scanner.persisting.firestore.unitPair
import com.quarinex.scanner.utils.Either
import com.quarinex.scanner.utils.Either.Left
import com.quarinex.scanner.utils.Either.Right
import app.breed.ExtendedBreed
import app.entity.wrapper.toOwnHistoryEntry
import app.feedback.ClassificationRecognitionList
import app.feedback.breedByKey
import app.user.AuthUser

/**
 * Nothing is cached: every property getter and image method reads inner again and builds new
 * wrapper or resolvable objects on each call.
 */
internal class FirestoreHistoryEntry(
    val inner: DBHistoryEntry,
    val env: FirestoreCaches
) : HistoryEntry {

    /**
     * The key pairs unitPair(userId) with the timestamp written as a decimal string, so a
     * timestamp of 42 gives "42".
     */
    val historyEntryID: FirebaseHistoryEntryResolvable
        get() = FirebaseHistoryEntryResolvable(unitPair(inner.userId), timestamp.toString())

    /**
     * Joins userId and timestampString with a slash; user "u1" with timestamp string "42" gives
     * "u1/42".
     */
    override val id: String
        get() = "$userId/$timestampString"

    override val recognitions: RecognitionResultList
        get() {
            // Only results that are all "nothing" fall back to a list built from the first confidence
            if (inner.properties.recognitions.isNotEmpty() && inner.properties.recognitions.any { it.recognition.breedKey != "nothing" }) {
                // Every stored recognition is wrapped in stored order, and "nothing" entries stay
                // in the list next to the real breeds.
                val classificationRecognitionList = inner.properties.recognitions.map {
                    FirestoreClassificationRecognition(it.recognition)
                }
                return ReadOnlyRecognitionResultList(classificationRecognitionList)
            } else {
                // An empty list passes 1.0; if every entry is "nothing" and the first has
                // confidence 0.8, then 0.8 is passed.
                return ClassificationRecognitionList(inner.properties.recognitions.firstOrNull()?.recognition?.confidence ?: 1.0)
            }
        }

    override val timestamp: Long
        get() = inner.properties.timestamp

    /**
     * A new FirestoreUserResolvable for inner.userId is built on each access, so the author is
     * only loaded when the caller resolves it.
     */
    override val user: ParcelableResolvable<SocialUser>
        get() = mustHave(
            FirestoreUserResolvable(
                UserResolvable(inner.userId), env.database
            )
        )

    override val userId: String
        get() = inner.userId

    /**
     * The handle holds only the historyEntryID key and the database, so parceling it does not
     * carry the loaded record.
     */
    override fun asResolvable(): ParcelableResolvable<HistoryEntry> {
        return FirestoreHistoryEntryResolvable(historyEntryID, env.database)
    }

    /**
     * This is null when no realBreeds map was stored; otherwise each map value is looked up with
     * breedByKey, in the map's value order.
     */
    override val correctedRecognition: List<ExtendedBreed>?
        get() = inner.properties.feedback.realBreeds?.values?.map { it.breedByKey() }

    /**
     * Makes one handle per classifiable image index from 0 to nClassifiableImages minus one; a
     * count of 3 gives indices 0, 1 and 2, and a count of 0 or less gives an empty list.
     */
    override fun imageClassifiable(): List<ParcelableResolvable<Bitmap>?> =
        (0 until inner.properties.nClassifiableImages).map {
            HistoryStorageImageResolvable(
                inner.user, inner.id,
                ClassifiableImageKind(it), env.storageTask
            )
        }

    /**
     * Like imageHighQuality, this builds a new handle from the same user, id and storage task;
     * only the image kind differs.
     */
    override fun imageCropped(): ParcelableResolvable<Bitmap?>? {
        return HistoryStorageImageResolvable(
            inner.user, inner.id,
            CroppedImageKind, env.storageTask
        )
    }

    override fun imageHighQuality(): ParcelableResolvable<Bitmap?>? {
        return HistoryStorageImageResolvable(
            inner.user, inner.id,
            HighQualityImageKind, env.storageTask
        )
    }

    override fun owned(): OwnHistoryEntry? {
        // Currently only supported for the currently logged in user
        if (AuthUser.getCurrentUser()?.id == inner.userId) {
            // Reads every locally stored entry (with false as the argument) and matches on
            // timestamp alone; the first match wins, and no match returns null.
            return HistoryStore.getInstance().deserializeAllElements(false)
                .firstOrNull { it.timestamp == timestamp }?.toOwnHistoryEntry(env.database)
        }
        return null
    }

    override fun toString(): String {
        return inner.toString()
    }

    /**
     * A parcelable handle whose identity fields (document, timestamp string and user id) all
     * forward to the wrapped id, with db used only to wrap what gets resolved.
     */
    class FirestoreHistoryEntryResolvable(
        val id: FirebaseHistoryEntryResolvable,
        val db: FirestoreDatabase
    ): FirebaseResolvable<FirestoreHistoryEntry>, HistoryEntryEntityId {

        override val dbDocument: DocumentReference
            get() = id.dbDocument

        override val timestampString: String
            get() = id.timestampString

        override val userId: String
            get() = id.userId

        /**
         * A null from the id stays null; a loaded record is paired with db.environment to become a
         * full entry.
         */
        override suspend fun resolve(): FirestoreHistoryEntry? {
            return id.resolve()?.let {
                FirestoreHistoryEntry(it, db.environment)
            }
        }

        override suspend fun toUriOrResolve(): Either<Uri, FirestoreHistoryEntry?> {
            // Left passes the Uri through unchanged; Right wraps the resolved record, and a null
            // record stays null.
            return when (val result = id.toUriOrResolve()) {
                is Left -> Left(result.value)
                is Right -> Right(result.value?.let { FirestoreHistoryEntry(it, db.environment) })
            }
        }

        override suspend fun toUri(): Uri? = id.toUri()

        /**
         * Whether obj matches is decided entirely by the wrapped id's own rule.
         */
        override fun resolvesTo(obj: Any): Boolean? = id.resolvesTo(obj)

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The id must be written before the database, because createFromParcel reads them in
            // that order from the same parcel.
            id.writeToParcel(dest, flags)
            FirestoreDatabase.DatabaseParceler.write(db, dest, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FirestoreHistoryEntryResolvable> =
                FirestoreHistoryEntryResolvableCreator()
        }

        class FirestoreHistoryEntryResolvableCreator : Parcelable.Creator<FirestoreHistoryEntryResolvable> {
            /**
             * Reads the id through FirebaseHistoryEntryResolvable.CREATOR first and then the
             * database, matching writeToParcel.
             */
            override fun createFromParcel(source: Parcel): FirestoreHistoryEntryResolvable =
                FirestoreHistoryEntryResolvable(
                    FirebaseHistoryEntryResolvable.CREATOR.createFromParcel(source),
                    db = FirestoreDatabase.DatabaseParceler.create(source)
                )

            override fun newArray(size: Int): Array<FirestoreHistoryEntryResolvable?> = arrayOfNulls(size)
        }
    }


    /**
     * The user handle works the same way as the entry handle, but turns the loaded record into a
     * SocialUser with asDatabaseUser(db).
     */
    class FirestoreUserResolvable(val id: UserResolvable, val db: FirestoreDatabase):
        FirebaseResolvable<SocialUser>
    {

        override val dbDocument: DocumentReference
            get() = id.dbDocument

        override suspend fun resolve(): SocialUser? {
            // A user missing from the store gives null rather than an error.
            val result = id.resolve()
            if (result != null) {
                return result.asDatabaseUser(db)
            }
            return null
        }

        override suspend fun toUriOrResolve(): Either<Uri, SocialUser?> {
            return when (val result = id.toUriOrResolve()) {
                is Left -> Left(result.value)
                is Right -> Right(result.value?.asDatabaseUser(db))
            }
        }

        override suspend fun toUri(): Uri? = id.toUri()

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes the UserResolvable first and then the database, in the order
            // FirestoreUserResolvableCreator reads them.
            id.writeToParcel(dest, flags)
            FirestoreDatabase.DatabaseParceler.write(db, dest, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FirestoreUserResolvable> = FirestoreUserResolvableCreator()
        }

        class FirestoreUserResolvableCreator : Parcelable.Creator<FirestoreUserResolvable> {
            override fun createFromParcel(source: Parcel): FirestoreUserResolvable = FirestoreUserResolvable(
                UserResolvable.CREATOR.createFromParcel(source),
                db = FirestoreDatabase.DatabaseParceler.create(source)
            )

            override fun newArray(size: Int): Array<FirestoreUserResolvable?> = arrayOfNulls(size)
        }
    }

    /**
     * List calls forward to inner through delegation; closedWorld and nonHuman build new filtered
     * lists and leave inner unchanged.
     */
    class ReadOnlyRecognitionResultList(val inner: List<ClassificationRecognition>):
        List<ClassificationRecognition> by inner, RecognitionResultList {

        /**
         * Keeps only recognitions whose isClosedWorldClass is true; if none match, the result is
         * an empty list.
         */
        override fun closedWorld(): RecognitionResultList =
            ReadOnlyRecognitionResultList(inner.filter { it.isClosedWorldClass })

        override fun nonHuman(): RecognitionResultList =
            ReadOnlyRecognitionResultList(inner.filter { !it.isHuman })

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(inner.size)  // First write the size of the list
            // writeParcelable stores each element's class name with its data, which is why reading
            // back needs a class loader.
            inner.forEach { recognition ->
                dest.writeParcelable(recognition, flags)
            }
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ReadOnlyRecognitionResultList> = object : Parcelable.Creator<ReadOnlyRecognitionResultList> {
                @Suppress("UNCHECKED_CAST")
                override fun createFromParcel(source: Parcel): ReadOnlyRecognitionResultList {
                    // The count written first decides how many elements are read; a count of 0
                    // gives an empty list.
                    val size = source.readInt()
                    val list = mutableListOf<ClassificationRecognition?>()
                    repeat(size) {
                        // This class's own loader is used to find each element's concrete class
                        // named in the parcel.
                        val recognition = source.readParcelable<ClassificationRecognition>(ReadOnlyRecognitionResultList::class.java.classLoader)
                        list.add(recognition)
                    }
                    return ReadOnlyRecognitionResultList(list as List<ClassificationRecognition>)
                }

                override fun newArray(size: Int): Array<ReadOnlyRecognitionResultList?> = arrayOfNulls(size)
            }
        }
    }


    /**
     * Adapts one stored Recognition to ClassificationRecognition, reading breedKey and confidence
     * straight from it on every access.
     */
    class FirestoreClassificationRecognition(
        val inner: HistoryEntryProperties.Recognition
    ) : ClassificationRecognition {

        override val breedKey: String
            get() = inner.breedKey
        override val confidence: Double
            get() = inner.confidence

        /**
         * The parcel holds only the Recognition data, so reading it back must go through
         * Recognition.CREATOR.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            inner.writeToParcel(dest, flags)
        }

        override fun describeContents(): Int = 0

        companion object {
            /**
             * The creator rebuilds the wrapper from a Recognition read through
             * Recognition.CREATOR, which matches the data that writeToParcel forwards.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<FirestoreClassificationRecognition> = object : Parcelable.Creator<FirestoreClassificationRecognition> {
                override fun createFromParcel(source: Parcel): FirestoreClassificationRecognition {
                    val originalRecognition = HistoryEntryProperties.Recognition.CREATOR.createFromParcel(source)
                    return FirestoreClassificationRecognition(originalRecognition)
                }

                override fun newArray(size: Int): Array<FirestoreClassificationRecognition?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }


}
