/*
 * Implements the Firestore-backed behaviour of a top-level post: listing its subcomments, reading
 * and changing a user's like, and posting an answer to it. Changes are reported through
 * env.postUpdater as PostChanged updates carrying a concretized clone with adjusted counts, and
 * subcommentsShouldRefreshFlow listens to the same updater for this post's id. Liking emits its
 * update before the Firestore write and re-emits the unchanged post if the write fails, while
 * answering writes first and then emits. Implementers supply the clone methods,
 * enforcedLikeStateIsLike and asResolvable. An answer is returned as a parcelable resolvable that
 * reads the new comment back only when resolved.
 */
package com.quarinex.scanner.persisting.firestore.database

import android.os.Parcelable
import app.feedback.NewComment
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.SetOptions
import com.quarinex.scanner.persisting.database.InvalidPost
import com.quarinex.scanner.persisting.database.IsOfflineError
import com.quarinex.scanner.persisting.database.LoginOnlyFeature
import com.quarinex.scanner.persisting.database.PostingWithoutAcceptingGuidelines
import com.quarinex.scanner.persisting.database.entities.Comment
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.TopLevelPost
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.PostOrder
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.firestore.collectionReference
import com.quarinex.scanner.persisting.firestore.database.PostUpdateNotifier.PostUpdate.RefreshMe as PostChanged
import com.quarinex.scanner.persisting.firestore.database.PostUpdateNotifier.PostUpdate.RefreshSubcomments as SubcommentAdded
import com.quarinex.scanner.persisting.firestore.database.CommentPaginator as FirestoreCommentPaginator
import com.quarinex.scanner.persisting.firestore.dbobjects.DBLikeInformationProperty as NestedLikeDBObject
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostProperties as PostDBObject
import com.quarinex.scanner.persisting.firestore.documentReference
import com.quarinex.scanner.persisting.firestore.extensions.isOfflineError
import com.quarinex.scanner.persisting.firestore.extensions.isPermissionError
import com.quarinex.scanner.persisting.firestore.extensions.snapshotFlow
import com.quarinex.scanner.persisting.firestore.NestedLikesPath
import com.quarinex.scanner.persisting.firestore.PostDocumentPath as PostsCollection
import com.quarinex.scanner.persisting.firestore.resolvable.PostEntityResolvable as PostDBResolvable
import com.quarinex.scanner.persisting.firestore.unitPair
import com.quarinex.scanner.utils.LocaleUtils as DeviceUtils
import com.quarinex.scanner.utils.tagOf as logTag
import com.quarinex.scanner.utils.log as logMessage
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await

internal sealed interface TopLevelPostFromDBImplementor : TopLevelPost, PostFromDBImplementor, Parcelable {

    /**
     * The non-null assertion throws if the loaded properties have no like count; subcommentCount
     * below behaves the same.
     */
    override val likeCount: Int
        get() = inner.properties.likeCount!!

    override val subcommentCount: Int
        get() = inner.properties.subcommentCount!!

    /**
     * changeLikeOperation chains this with cloneWithOwnLikeState to build the post it broadcasts,
     * so the broadcast carries both the new count and the caller's like state.
     */
    fun cloneWithNewLikeCount(newLikeCount: Int): TopLevelPostFromDBImplementor

    fun cloneWithOwnLikeState(isLiked: Boolean?): TopLevelPostFromDBImplementor

    fun cloneWithSubcommentCount(newSubcommentCount: Int): TopLevelPostFromDBImplementor

    /**
     * Like state of the current user that is returned without querying the database
     * (e.g. right after the current user changed it). Null if the like state has to be
     * queried from the database.
     */
    val enforcedLikeStateIsLike: Boolean?

    private val currentUser get() = env.database.currentLoggedinUser()

    override fun asResolvable(): ParcelableResolvable<TopLevelPost>

    /**
     * Matches documents whose parent id equals this post's id, leaving out deleted and blocked
     * ones, sorted by the requested order before being handed to the paginator.
     */
    override fun resolveSubcomments(order: Array<PostOrder>): Paginator<Comment> {
        val orderedQuery = PostsCollection.collectionReference()
            .whereEqualTo(PostDBObject.PARENT_ID, id)
            .whereEqualTo(PostDBObject.DELETED, false)
            .whereEqualTo(PostDBObject.IS_BLOCKED, false)
            .orderBy(order)
        return FirestoreCommentPaginator(orderedQuery, null, env)
    }

    /**
     * Any value from the updater's flow for this id, whatever its kind, becomes Unit, so
     * collectors only learn that a reload is due.
     */
    override fun subcommentsShouldRefreshFlow(): Flow<Unit> {
        return env.postUpdater
            .updateFlow(id)
            .map { }
    }

    override suspend fun isLikedFrom(authorId: String): Boolean {

        // Skips the read only for the logged-in user and only when an enforced state is set; for
        // any other author the like document is always read.
        if (authorId == currentUser?.id && enforcedLikeStateIsLike != null) {
            return enforcedLikeStateIsLike!!
        }

        // A like is stored as a document keyed by post id and user id, so its existence alone
        // means "liked".
        val likeDocument = NestedLikesPath.documentReference(unitPair(id), unitPair(authorId))

        return try {
            likeDocument.get().await().exists()
        } catch (e: FirebaseFirestoreException) {
            when {
                e.isOfflineError() -> throw IsOfflineError("Cannot get like status because the client is offline: $e")
                // Missing permission is logged and reported as not liked, offline failures become
                // IsOfflineError, and any other Firestore error is rethrown.
                e.isPermissionError() -> {
                    logMessage(logTag(this),
                        "Cannot get like status - insufficient permissions")
                    return false
                }
                else -> throw e
            }
        }
    }

    override fun isLikedFromFlow(userID: String): Flow<Boolean> {
        val likeDocument = NestedLikesPath.documentReference(unitPair(id), unitPair(userID))

        // The listener's error ends the snapshot flow, so it is caught on the flow, not in map.
        return likeDocument.snapshotFlow().map {
            it.exists()
        }.catch { e ->
            if (e !is FirebaseFirestoreException) throw e
            // A permission error emits one final false before the flow completes; the offline and
            // other branches throw before anything is emitted.
            emit(
                when {
                    e.isOfflineError() -> throw IsOfflineError("Cannot get like status because the client is offline: $e")
                    e.isPermissionError() -> {
                        logMessage(logTag(this@TopLevelPostFromDBImplementor),
                            "Cannot get like state - insufficient permissions")
                        false
                    }
                    else -> throw e
                }
            )
        }
    }

    override suspend fun like() = changeLikeOperation(true)

    override suspend fun unlike() = changeLikeOperation(false)

    /**
     * Example: with likeCount 5, like() broadcasts a post with 6 and liked true before writing to
     * Firestore; if the write fails, the receiver itself is concretized and broadcast, restoring
     * 5. Without a logged-in user nothing is emitted and LoginOnlyFeature is thrown.
     */
    suspend fun changeLikeOperation(isLike: Boolean) {
        val userId = currentUser?.id ?: throw LoginOnlyFeature()
        val likeDocument = NestedLikesPath.documentReference(unitPair(id), unitPair(userId))

        val updatedPost = cloneWithNewLikeCount(if (isLike) likeCount + 1 else likeCount - 1)
                .cloneWithOwnLikeState(isLike)
                .concretize()

        env.postUpdater.emitUpdate(PostChanged(updatedPost))
        try {
            if (isLike) {
                // Setting with merge overwrites the same document on a repeated like, so liking
                // twice never creates a second like document.
                val nestedLikeDbObject = NestedLikeDBObject(Timestamp.now())
                likeDocument.set(nestedLikeDbObject, SetOptions.merge()).await()
            } else {
                likeDocument.delete().await()
            }
        } catch (c: CancellationException) {
            // Cancellation skips the rollback, so the optimistic state already broadcast stays in
            // place.
            throw c // From an attempt to cancel the like/unlike operation
        } catch (e: Exception) {
            // Undo the optimistic update
            env.postUpdater.emitUpdate(PostChanged(concretize()))
            throw e
        }
    }

    override suspend fun answer(answer: NewComment): ParcelableResolvable<ConcretePost> {
        // Text validation failures are turned into an exception before any login or guidelines
        // check runs.
        answer.validateText()?.toInvalidChoice()?.let { throw it } // checks validity
        val user = currentUser ?: throw LoginOnlyFeature()
        // A logged-in user with no recorded agreement to the guidelines cannot answer.
        if (user.agreedToGuidelines == null) {
            throw PostingWithoutAcceptingGuidelines
        }

        val dbObject = answer.asDBProp(
            user.id,
            Timestamp.now(),
            DeviceUtils.getDeviceLanguage(),
            id
        )

        // The document id is generated on the client, which lets the resolvable returned below
        // find the comment without a query.
        val newPostId = UUID.randomUUID().toString()
        PostsCollection.documentReference(newPostId).set(dbObject).await()

        // The count change is only broadcast, not written here: e.g. 3 subcomments becomes 4 in
        // the emitted post. A failed write throws before either update is emitted.
        env.postUpdater.emitUpdate(SubcommentAdded(id))
        val newSubCommentsCount = subcommentCount + 1
        val updatedPost = cloneWithSubcommentCount(newSubCommentsCount).concretize()
        env.postUpdater.emitUpdate(PostChanged(updatedPost))

        // Returns a resolvable rather than the comment itself, so the stored document is read only
        // when resolve is called.
        return TopLevelPostFromDBImplementor.NewCommentResolvable(newPostId, this@TopLevelPostFromDBImplementor)
    }

    /**
     * A [ParcelableResolvable] which resolves to a newly created comment from the database.
     */
    private class NewCommentResolvable(
        private val id: String,
        private val post: TopLevelPostFromDBImplementor
    ) : ParcelableResolvable<ConcretePost> {

        /**
         * Reads the document with the generated id; if it is missing or cannot become a
         * ConcretePost, the failure is logged and InvalidPost is thrown.
         */
        override suspend fun resolve(): ConcretePost {
            val env = post.env
            return PostDBResolvable(id).resolve()
                ?.asConcretePost(env)
                ?: run {
                    logMessage(logTag(this), "New Comment with id $id is invalid")
                    throw InvalidPost(id)
                }

        }

        /**
         * Newly created comments expose no URI.
         */
        override suspend fun toUri(): android.net.Uri? = null

        /**
         * The id is written before the post, and createFromParcel reads them in that same order,
         * so both sides must change together.
         */
        override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeParcelable(post, flags)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<TopLevelPostFromDBImplementor.NewCommentResolvable> {
            override fun createFromParcel(parcel: android.os.Parcel): TopLevelPostFromDBImplementor.NewCommentResolvable = TopLevelPostFromDBImplementor.NewCommentResolvable(
                id = parcel.readString()!!,
                post = parcel.readParcelable(TopLevelPostFromDBImplementor.NewCommentResolvable::class.java.classLoader)!!
            )

            override fun newArray(size: Int): Array<TopLevelPostFromDBImplementor.NewCommentResolvable?> {
                return arrayOfNulls(size)
            }
        }
    }
}
