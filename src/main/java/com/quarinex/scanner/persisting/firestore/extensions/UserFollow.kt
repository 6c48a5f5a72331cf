package com.quarinex.scanner.persisting.firestore.extensions

import app.database.paging.mapChunks
import app.feedback.FollowStatistic
import app.feedback.TimeFrame
import com.google.firebase.firestore.FirebaseFirestoreException
import com.quarinex.scanner.persisting.database.IsOfflineError
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.PostOrder
import com.quarinex.scanner.persisting.firestore.FollowDocumentPath
import com.quarinex.scanner.persisting.firestore.PostDocumentPath
import com.quarinex.scanner.persisting.firestore.collectionReference
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase
import com.quarinex.scanner.persisting.firestore.database.asPostPaginator
import com.quarinex.scanner.persisting.firestore.database.orderBy
import com.quarinex.scanner.persisting.firestore.database.suitableAgeLabel
import com.quarinex.scanner.persisting.firestore.dbobjects.DBFollowProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.DBFollowingProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostProperties
import com.quarinex.scanner.persisting.firestore.documentReference
import com.quarinex.scanner.persisting.firestore.resolvable.DocumentPropertyResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.UserResolvable
import kotlinx.coroutines.tasks.await

/*
 * The follow data of a user: a document with the follow counts, and the subcollections of the
 * users it follows ("following") and of the users following it ("followedBy").
 */

private fun UserResolvable.followDocument() = FollowDocumentPath.documentReference(id)

/** The users following this user, those who followed first coming first. */
fun UserResolvable.followers(): Paginator<UserResolvable> =
    followDocument().collection("followedBy").orderBy(DBFollowingProperties.Key.TIMESTAMP).paginatorOfUIDDocuments()

/** The users this user follows, those followed first coming first. */
fun UserResolvable.following(): Paginator<UserResolvable> =
    followDocument().collection("following").orderBy(DBFollowingProperties.Key.TIMESTAMP).paginatorOfUIDDocuments()

/** Whether this user follows the user [otherID]. */
suspend fun UserResolvable.isFollowing(otherID: String): Boolean = try {
    followDocument().collection("following").document(otherID).get().await().exists()
} catch (e: FirebaseFirestoreException) {
    if (e.isOfflineError()) throw IsOfflineError("Cannot fetch whether $id follows $otherID - client is offline: $e")
    throw e
}

/** The follower and following counts of this user; 0 for a user nobody follows and who follows nobody. */
suspend fun UserResolvable.followStatistic(): FollowStatistic {
    val properties = DocumentPropertyResolvable(followDocument(), DBFollowProperties::class.java).resolve()
    return FollowStatistic(properties?.totalFollowers ?: 0, properties?.totalFollowing ?: 0)
}

/**
 * The visible top-level posts of the users this user follows that are not older than
 * [limitAgeSeconds], in the given order; the followed users are read ten at a time.
 */
fun UserResolvable.followingPosts(
    db: FirestoreDatabase,
    limitAgeSeconds: Long,
    order: Array<out PostOrder>
): Paginator<ConcretePost> {
    val ageLabels = timeFrameOf(limitAgeSeconds).suitableAgeLabel().map { it.asString() }
    return following().mapChunks(10) { users ->
        if (users.isEmpty()) return@mapChunks null
        PostDocumentPath.collectionReference()
            .whereIn(DBPostProperties.Key.CREATOR_ID, users.map { it.id })
            .whereEqualTo(DBPostProperties.Key.PARENT_ID, "")
            .whereEqualTo(DBPostProperties.Key.DELETED, false)
            .whereEqualTo(DBPostProperties.Key.IS_BLOCKED, false)
            .whereIn(DBPostProperties.Key.AGE, ageLabels)
            .orderBy(order)
            .asPostPaginator(db)
    }
}

/** The smallest time frame that covers the given age. */
private fun timeFrameOf(seconds: Long): TimeFrame = when {
    seconds <= 24L * 60 * 60 -> TimeFrame.Day
    seconds <= 7L * 24 * 60 * 60 -> TimeFrame.Week
    seconds <= 31L * 24 * 60 * 60 -> TimeFrame.Month
    seconds <= 366L * 24 * 60 * 60 -> TimeFrame.Year
    else -> TimeFrame.All
}
