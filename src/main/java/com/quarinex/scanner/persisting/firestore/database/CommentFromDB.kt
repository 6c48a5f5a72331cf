/*
 * Exposes a Firestore post document as a Comment. CommentFromDB wraps the fetched DBPost together
 * with the shared FirestoreCaches. asResolvable hands out a parcelable CommentResolvable that
 * carries only the ID and the database. That resolvable later fetches the post again, checks that
 * it is a comment, and rebuilds the wrapper from the database's environment. resolveParent builds
 * a lazy resolvable for the post named by parentID.
 */
package com.quarinex.scanner.persisting.firestore.database

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.quarinex.scanner.persisting.database.InvalidPost
import com.quarinex.scanner.persisting.database.entities.Comment
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.PostEntityID
import com.quarinex.scanner.persisting.database.entities.TopLevelPost
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.persisting.firestore.IncorrectPostType
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPost
import com.quarinex.scanner.persisting.firestore.resolvable.PostEntityResolvable
import java.util.Objects

internal class CommentFromDB(
    override val inner: DBPost,
    override val env: FirestoreCaches
) : PostFromDBImplementor, Comment {
    private class CommentResolvable(
        override val id: String,
        val db: FirestoreDatabase
    ) : ParcelableResolvable<Comment>, PostEntityID {

        override suspend fun resolve(): CommentFromDB {
            val postResolvable = PostEntityResolvable(id)
            // A missing document raises InvalidPost. A document whose properties fail
            // checkIfValidComment raises IncorrectPostType for the same document reference.
            val dbPost = postResolvable.resolve() ?: throw InvalidPost(id)
            if (!checkIfValidComment(dbPost.properties)) {
                throw IncorrectPostType(postResolvable.dbDocument, "Comment")
            }
            return CommentFromDB(dbPost, db.environment)
        }

        // Matches post entities and plain IDs; null when the object is neither
        override fun resolvesTo(obj: Any): Boolean? {
            if (obj is PostEntityID) {
                return obj.id == id
            }
            if (obj is String) {
                return obj == id
            }
            return null
        }

        /**
         * A comment resolvable has no URI form, so callers must call resolve.
         */
        override suspend fun toUri(): Uri? {
            return null
        }
        
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The write order is the ID string, then the database. createFromParcel reads them
            // back in that same order, so the two must change together.
            dest.writeString(id)
            FirestoreDatabase.DatabaseParceler.write(db, dest, flags)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CommentResolvable> = CommentResolvableCreator()
        }

        class CommentResolvableCreator : Parcelable.Creator<CommentResolvable> {
            /**
             * The !! throws if the parcel holds a null where the ID string is expected.
             */
            override fun createFromParcel(parcel: Parcel) = CommentResolvable(parcel.readString()!!,
                FirestoreDatabase.DatabaseParceler.create(parcel)
            )

            override fun newArray(size: Int): Array<CommentResolvable?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun asResolvable(): ParcelableResolvable<Comment> = CommentResolvable(id, env.database)

    override fun hashCode(): Int {
        // The constant string tag makes this hash differ from one computed over inner alone.
        return Objects.hash(inner, "CommentFromDB")
    }

    override fun toString(): String = inner.toString()

    fun resolveParent(): Resolvable<TopLevelPost> {
        // The same PostEntityResolvable is passed as both the source and the error-reporting post,
        // so both share one dbDocument.
        val post = PostEntityResolvable(inner.properties.parentID)
        return TopLevelPostResolvable(post, post.dbDocument, this, post)
    }
    override fun concretize(): ConcretePost {
        return ConcretePost.ConcretePostComment(this)
    }
}
