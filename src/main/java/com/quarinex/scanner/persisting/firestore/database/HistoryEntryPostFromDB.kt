/*
 * Wraps a stored DBPost whose properties name a creator and a history entry, and exposes it as a
 * history-entry post. The entry is looked up by the combined creator/entry key and the cropped
 * image comes from storage. Like and subcomment changes build a new instance from a copied DBPost.
 * The forced like state is carried through every clone, parcel and id resolvable.
 */
package com.quarinex.scanner.persisting.firestore.database

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.quarinex.scanner.persisting.database.InvalidPost
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.HistoryEntry
import com.quarinex.scanner.persisting.database.entities.HistoryEntryPost
import com.quarinex.scanner.persisting.database.entities.PostEntityID
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.firestore.FirestoreImageTypes.FirestoreImageKinds.CroppedImageKind
import com.quarinex.scanner.persisting.firestore.IncorrectPostType
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPost
import com.quarinex.scanner.persisting.firestore.resolvable.PostEntityResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.HistoryStorageImageResolvable
import com.quarinex.scanner.persisting.firestore.unitPair
import java.util.Objects

/**
 * A post that shares a history entry of its creator; the entry is read from the creator's stored
 * history.
 */
internal class HistoryEntryPostFromDB(
    override val inner: DBPost,
    val db: FirestoreDatabase,
    /** @see TopLevelPostFromDBImplementor.enforcedLikeStateIsLike */
    override val enforcedLikeStateIsLike: Boolean? = null
) : TopLevelPostFromDBImplementor, HistoryEntryPost {

    /**
     * For callers holding only the caches; the database is taken from them.
     */
    constructor(
        inner: DBPost, env: FirestoreCaches, enforcedLikeStateIsLike: Boolean? = null
    ) : this(inner, env.database, enforcedLikeStateIsLike)

    /**
     * Derived from db, so the caches always belong to the database passed in or read from a
     * parcel.
     */
    override val env: FirestoreCaches = db.environment

    /** "creatorID/historyEntryID", the id of the history entry in the database. */
    private val historyEntryID: String
        get() = "${inner.properties.creatorID}/${inner.properties.historyEntryID}"

    override val historyEntry: ParcelableResolvable<HistoryEntry>
        get() = db.historyEntryByID(historyEntryID)

    /**
     * Requires the post to carry an entry id, since the !! throws otherwise; the image is keyed by
     * the creator as a DocumentKey, the entry id and the cropped kind.
     */
    override fun croppedImage(): ParcelableResolvable<Bitmap?> = HistoryStorageImageResolvable(
        unitPair(inner.properties.creatorID), inner.properties.historyEntryID!!,
        CroppedImageKind, env.storageTask
    )

    /**
     * Keeps only the post id, the database and the forced like state, so it parcels small and
     * reads the post again when resolved.
     */
    override fun asResolvable(): ParcelableResolvable<HistoryEntryPost> =
        HistoryEntryPostIdResolvable(id, db, enforcedLikeStateIsLike)

    override fun concretize(): ConcretePost = ConcretePost.HistoryEntryPost(this)

    /**
     * Copies the properties with the new count under the same post id, keeping the forced like
     * state.
     */
    override fun cloneWithNewLikeCount(newLikeCount: Int): TopLevelPostFromDBImplementor =
        HistoryEntryPostFromDB(DBPost(inner.id, inner.properties.copy(likeCount = newLikeCount)), db, enforcedLikeStateIsLike)

    override fun cloneWithOwnLikeState(isLiked: Boolean?): TopLevelPostFromDBImplementor =
        HistoryEntryPostFromDB(inner, db, isLiked)

    override fun cloneWithSubcommentCount(newSubcommentCount: Int): TopLevelPostFromDBImplementor =
        HistoryEntryPostFromDB(DBPost(inner.id, inner.properties.copy(subcommentCount = newSubcommentCount)), db, enforcedLikeStateIsLike)

    override fun toString(): String = inner.toString()

    /**
     * Mixing in the class name keeps the hash input apart from other post types wrapping an equal
     * DBPost and like state.
     */
    override fun hashCode(): Int = Objects.hash(inner, enforcedLikeStateIsLike, "HistoryEntryPostFromDB")

    /**
     * Reads the post again by its id; a missing document throws InvalidPost, a post of another
     * type IncorrectPostType.
     */
    private class HistoryEntryPostIdResolvable(
        override val id: String,
        val db: FirestoreDatabase,
        val enforcedLikeStateIsLike: Boolean?
    ) : ParcelableResolvable<HistoryEntryPostFromDB>, PostEntityID {

        override suspend fun resolve(): HistoryEntryPostFromDB {
            val documentResolvable = PostEntityResolvable(id = id)
            val dbPost = documentResolvable.resolve() ?: throw InvalidPost(id)
            // Keeps a post stored as another type from being wrapped as a history-entry post.
            if (!checkIfValidPostHistoryEntry(dbPost.properties)) {
                throw IncorrectPostType(documentResolvable.dbDocument, "HistoryEntryPost")
            }
            return HistoryEntryPostFromDB(dbPost, db, enforcedLikeStateIsLike)
        }

        // Answers from the id alone, without resolving: a string or any post id is compared with
        // it, and anything else gives null for unknown.
        override fun resolvesTo(obj: Any): Boolean? = when (obj) {
            is String -> obj == id
            is PostEntityID -> obj.id == id
            else -> null
        }

        override suspend fun toUri(): Uri? = null

        // Write order must match createFromParcel: the id, then the database through its parceler,
        // then the like state, written with writeValue so null survives.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            FirestoreDatabase.DatabaseParceler.write(db, parcel, flags)
            parcel.writeValue(enforcedLikeStateIsLike)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<HistoryEntryPostIdResolvable> =
                object : Parcelable.Creator<HistoryEntryPostIdResolvable> {
                    override fun createFromParcel(parcel: Parcel) = HistoryEntryPostIdResolvable(
                        parcel.readString()!!,
                        FirestoreDatabase.DatabaseParceler.create(parcel),
                        parcel.readValue(Boolean::class.java.classLoader) as Boolean?
                    )

                    override fun newArray(size: Int): Array<HistoryEntryPostIdResolvable?> = arrayOfNulls(size)
                }
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Same order that CREATOR reads back: the DBPost's own parcel form, then the database, then
     * the nullable like state.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        inner.writeToParcel(dest, flags)
        FirestoreDatabase.DatabaseParceler.write(db, dest, flags)
        dest.writeValue(enforcedLikeStateIsLike)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HistoryEntryPostFromDB> = object : Parcelable.Creator<HistoryEntryPostFromDB> {
            // DBPost.CREATOR must read exactly what DBPost wrote, or the database and like state
            // would be read from the wrong place.
            override fun createFromParcel(parcel: Parcel) = HistoryEntryPostFromDB(
                DBPost.CREATOR.createFromParcel(parcel),
                FirestoreDatabase.DatabaseParceler.create(parcel),
                parcel.readValue(Boolean::class.java.classLoader) as Boolean?
            )

            override fun newArray(size: Int): Array<HistoryEntryPostFromDB?> = arrayOfNulls(size)
        }
    }
}
