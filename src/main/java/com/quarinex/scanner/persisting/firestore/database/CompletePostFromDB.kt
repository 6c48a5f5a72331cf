/*
 * Wraps a Firestore post record (DBPost) as a CompletePost, with a lazily built cached image, copy
 * helpers and Parcelable support. Instances are never changed in place: each clone builds a fresh
 * DBPost through properties.copy and a new wrapper on the same database. asResolvable hands out a
 * small parcelable handle that keeps only the id, database and like state, then re-reads the
 * document on resolve and rejects records that fail checkIfValidCompletePost. Both parcel formats
 * end with the same encoding of the like state, so each writeToParcel must stay in step with its
 * CREATOR.
 */
package com.quarinex.scanner.persisting.firestore.database

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.resolvable.wrapResolvable
import com.quarinex.scanner.persisting.database.InvalidPost
import com.quarinex.scanner.persisting.database.entities.CompletePost
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.PostEntityID
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.firestore.IncorrectPostType
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPost
import com.quarinex.scanner.persisting.firestore.resolvable.PostEntityResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.PostImageResolvable
import java.util.Objects

internal class CompletePostFromDB(
    override val inner: DBPost,
    val db: FirestoreDatabase,
    /** @see TopLevelPostFromDBImplementor.enforcedLikeStateIsLike */
    override val enforcedLikeStateIsLike: Boolean? = null
) : TopLevelPostFromDBImplementor, CompletePost {

    /**
     * Lets callers pass the cache holder instead of the database; the database is taken from
     * env.database.
     */
    constructor(
        inner: DBPost, env: FirestoreCaches, enforcedLikeStateIsLike: Boolean? = null
    ) : this(inner, env.database, enforcedLikeStateIsLike)

    /**
     * Derived from the database rather than stored separately, so a wrapper built from env gets
     * db.environment as its env.
     */
    override val env: FirestoreCaches = db.environment

    /**
     * The handle carries no post content, so resolving it fetches the current document again.
     */
    override fun asResolvable(): ParcelableResolvable<CompletePost> {
        return CompletePostIdResolvable(
            id = id,
            db = db,
            enforceLiekStateIsLike = enforcedLikeStateIsLike
        )
    }

    override fun concretize(): ConcretePost {
        return ConcretePost.CompletePost(this)
    }

    /**
     * Only the first image id is used; a null or empty images list gives a null image. Built once
     * per instance, so each clone builds its own.
     */
    override val image: ParcelableResolvable<Bitmap?>? by lazy {
        val imgID = inner.properties.images?.firstOrNull() ?: return@lazy null
        val plainResolvable = PostImageResolvable(inner.properties.creatorID, imgID, env.storageTask)
        val cachedResolvable = plainResolvable.wrapResolvable()
        CachedPostImage(id, cachedResolvable, db)
    }

    override val breeds: List<String>?
        get() = inner.properties.breeds

    /**
     * copy keeps every other property, and the enforced like state carries over. For example,
     * cloning a post with likeCount 4 using 5 yields a new wrapper at 5 while this one still
     * reports 4.
     */
    override fun cloneWithNewLikeCount(newLikeCount: Int): TopLevelPostFromDBImplementor {
        val newPost = DBPost(
            id = inner.id,
            properties = inner.properties.copy(likeCount = newLikeCount)
        )
        return CompletePostFromDB(
            inner = newPost,
            env = this.env,
            enforcedLikeStateIsLike = this.enforcedLikeStateIsLike
        )
    }

    /**
     * Passing null gives a wrapper with no enforced like state.
     */
    override fun cloneWithOwnLikeState(enforcedLikeStateIsLike: Boolean?): TopLevelPostFromDBImplementor {
        return CompletePostFromDB(this.inner, this.env, enforcedLikeStateIsLike)
    }

    override fun cloneWithSubcommentCount(subcommentCount: Int): TopLevelPostFromDBImplementor {
        val newPost = DBPost(
            id = inner.id,
            properties = inner.properties.copy(subcommentCount = subcommentCount)
        )
        return CompletePostFromDB(
            inner = newPost,
            env = env,
            enforcedLikeStateIsLike = enforcedLikeStateIsLike
        )
    }

    override fun toString(): String =
        inner.toString()

    override fun hashCode(): Int = Objects.hash(inner, enforcedLikeStateIsLike, "CompletePostFromDB")

    private class CompletePostIdResolvable(
        override val id: String,
        val db: FirestoreDatabase,
        val enforceLiekStateIsLike: Boolean?
    ) : ParcelableResolvable<CompletePostFromDB>, PostEntityID {

        // A missing document throws InvalidPost; a document of the wrong shape throws
        // IncorrectPostType with the document reference.
        override suspend fun resolve(): CompletePostFromDB {
            val documentResolvable = PostEntityResolvable(id = id)
            val dbPost = documentResolvable.resolve() ?: throw InvalidPost(id)
            if (!checkIfValidCompletePost(dbPost.properties)){
                throw IncorrectPostType(documentResolvable.dbDocument, "CompletePost")
            }
            return CompletePostFromDB(dbPost, db, enforceLiekStateIsLike)
        }

        // Gives true or false for a String or PostEntityID, compared by id, and null for any other
        // type, meaning it cannot tell.
        override fun resolvesTo(obj: Any): Boolean? {
            return when (obj) {
                is String -> obj == id
                is PostEntityID -> obj.id == id
                else -> null
            }
        }

        // This handle has no URI form.
        override suspend fun toUri(): Uri? = null

        // Order is id, database, then like state; null is written as a single 0, true as 1 then 1,
        // and false as 1 then 0.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            with(FirestoreDatabase.DatabaseParceler) { db.write(parcel, flags) }
            if (enforceLiekStateIsLike == null) {
                parcel.writeInt(0) // we write 0 for when its null
            } else {
                parcel.writeInt(1) // we write 1 for when its not null
                parcel.writeInt(if (enforceLiekStateIsLike) 1 else 0) // here we write "0" for false and 1 for true
            }
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CompletePostIdResolvable> =
                object : Parcelable.Creator<CompletePostIdResolvable> {
                    override fun createFromParcel(parcel: Parcel): CompletePostIdResolvable {
                        // Named arguments are evaluated in the order written, so the reads follow
                        // the write order; the second int is read only when the first, the
                        // presence flag, is nonzero.
                        return CompletePostIdResolvable(
                            id = parcel.readString()!!,
                            db = FirestoreDatabase.DatabaseParceler.create(parcel),
                            enforceLiekStateIsLike = if (parcel.readInt() == 0) null else parcel.readInt() != 0
                        )
                    }

                    override fun newArray(size: Int): Array<CompletePostIdResolvable?> {
                        // An array of nulls, as Parcelable.Creator requires for newArray.
                        return Array(size) {
                            null
                        }
                    }
                }
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The post record goes first because CREATOR reads it with DBPost.CREATOR before the database
     * and like state.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        inner.writeToParcel(dest, flags)
        with(FirestoreDatabase.DatabaseParceler) { db.write(dest, flags) }
        if (enforcedLikeStateIsLike == null) {
            dest.writeInt(0) // we write 0 for when its null
        } else {
            dest.writeInt(1) // we write 1 for when its not null
            dest.writeInt(
                if (enforcedLikeStateIsLike)
                    1 // here we write "1" for true
                else
                    0 // here we write "0" for false
            )
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CompletePostFromDB> =
            object : Parcelable.Creator<CompletePostFromDB> {
                override fun createFromParcel(parcel: Parcel): CompletePostFromDB {
                    // Reads fields in the order writeToParcel wrote them; the like state uses the
                    // same presence flag then value scheme as the id handle.
                    return CompletePostFromDB(
                        inner = DBPost.CREATOR.createFromParcel(parcel),
                        db = FirestoreDatabase.DatabaseParceler.create(parcel),
                        enforcedLikeStateIsLike = if (parcel.readInt() == 0) null else parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<CompletePostFromDB?> {
                    return Array(size) {
                        null
                    }
                }
            }
    }
}
