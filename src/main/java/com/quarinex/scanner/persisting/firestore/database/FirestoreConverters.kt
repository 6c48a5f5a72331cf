/*
 * Converts Firestore storage objects into app entities and back, and turns Firestore queries into
 * typed paginators and sort orders. A raw DBPost is classified by its type variant and validated
 * before it is wrapped as a ConcretePost. Unknown or invalid posts become null rather than
 * failing. The query extensions build paginators that start with no cursor and share the
 * database's cache environment. The orderBy extensions map app sort descriptors to Firestore field
 * keys and directions, and apply them in array order.
 */
package com.quarinex.scanner.persisting.firestore.database

import app.feedback.NewComment
import app.feedback.Order
import app.feedback.OrderOutcome
import app.feedback.OrderOutcome.OrderAccepted
import app.feedback.OrderOutcome.OrderRejected
import app.user.AuthUser
import com.google.firebase.Timestamp
import com.google.firebase.firestore.GeoPoint
import com.google.firebase.firestore.Query
import com.quarinex.scanner.persisting.database.entities.Comment
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.HistoryEntry
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.PostOrder
import com.quarinex.scanner.persisting.database.entities.PostOrder.CreatedDateTime
import com.quarinex.scanner.persisting.database.entities.PostOrder.LikeCount
import com.quarinex.scanner.persisting.database.entities.PostOrder.SubcommentCount
import com.quarinex.scanner.persisting.database.entities.PostReportMetaInfo
import com.quarinex.scanner.persisting.database.entities.Report
import com.quarinex.scanner.persisting.database.entities.TopLevelPost
import com.quarinex.scanner.persisting.firestore.dbobjects.DBHistoryEntry
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPost
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostReport
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostReportIndexProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.AgeLabel
import com.quarinex.scanner.persisting.firestore.dbobjects.PostType
import com.quarinex.scanner.persisting.firestore.resolvable.PostEntityResolvable

/**
 * Returns null when the stored type string maps to no known variant, and also when the fields that
 * variant requires are missing, so callers must skip null results.
 */
fun DBPost.asConcretePost(env: FirestoreCaches): ConcretePost? {
    return when (properties.typeVariant()) {
        PostType.CompletePost -> {
            if (checkIfValidCompletePost(properties)) {
                ConcretePost.CompletePost(CompletePostFromDB(this, env))
            } else null
        }
        PostType.HistoryEntryPost -> {
            if (checkIfValidPostHistoryEntry(properties))
                ConcretePost.HistoryEntryPost(HistoryEntryPostFromDB(this, env))
            else null
        }
        PostType.Comment ->
            if (checkIfValidComment(properties)) {
                ConcretePost.ConcretePostComment(CommentFromDB(this, env))
            } else null
        null -> null
    }
}


/**
 * A complete post needs only the top-level fields, while a history entry post also needs
 * historyEntryID; for example, likeCount 3, subcommentCount 0 and historyEntryID null make it
 * invalid.
 */
internal fun checkIfValidCompletePost(p: DBPostProperties) = checkIfValidToplevePost(p)
internal fun checkIfValidPostHistoryEntry(p: DBPostProperties) =
    checkIfValidToplevePost(p) && checkNotNull(p.historyEntryID)


/**
 * Top-level posts must carry both likeCount and subcommentCount; a zero count passes and only null
 * fails.
 */
private fun checkIfValidToplevePost(p: DBPostProperties) = checkNotNull(
    p.likeCount,
    p.subcommentCount
)

/**
 * Comments are recognised only by having a non-empty parentID, and their counts are not checked.
 */
internal fun checkIfValidComment(p: DBPostProperties) = p.parentID.isNotEmpty()


/**
 * Returns true when every argument is non-null, and also for an empty argument list.
 */
private fun checkNotNull(vararg objects: Any?): Boolean {
    return objects.all { it != null }
}


/**
 * Builds the stored properties for a new comment, always of type Comment with age label Now; gps
 * is converted from a (first, second) pair to a GeoPoint or left null, and parentID links the
 * comment to its parent.
 */
fun NewComment.asDBProp(
    userID: String,
    timestamp: Timestamp,
    language: String,
    parentID: String
): DBPostProperties = DBPostProperties(
    userID,
    PostType.Comment.asString(),
    AgeLabel.Now.asString(),
    timestamp,
    language,
    false,
    null,
    this@asDBProp.text,
    this@asDBProp.gps?.let { GeoPoint(it.first, it.second) },
    false,
    parentID,
    0,
    null,
    false,
    null,
    null,
    null
)


fun DBPostReport.asReport(db: FirestoreDatabase): Report = FirestoreReport(db, this)

// Paginators

fun Query.asPostPaginator(db: FirestoreDatabase): Paginator<ConcretePost> =
    PostQueryPaginator(this, null, db.environment)

/**
 * Wraps an existing ConcretePost paginator instead of building one from a query, so both overloads
 * yield the same paginator type.
 */
fun Paginator<ConcretePost>.asToplevelPostPaginator(): Paginator<TopLevelPost> =
    TopLevelPostPaginator(this)


/**
 * Passing null as the cursor starts paging from the first result of the query.
 */
fun Query.asToplevelPostPaginator(db: FirestoreDatabase): Paginator<TopLevelPost> =
    TopLevelPostPaginator(this, null, db.environment)


fun Paginator<ConcretePost>.asCommentPaginator(): Paginator<Comment> = CommentPaginator(this)

fun Query.asCommentPaginator(db: FirestoreDatabase): Paginator<Comment> =
    CommentPaginator(this, null, db.environment)

fun Query.asPostReportMetaInfoPaginator(db: FirestoreDatabase): Paginator<PostReportMetaInfo> =
    PostReportIndexPaginator(this, null, db.environment)

internal fun getCurrentUser(): AuthUser? = AuthUser.getCurrentUser()

/**
 * Deleted posts are always hidden, and blocked posts stay visible only to their creator. With no
 * signed-in user the id is null, so a blocked post with a non-null creatorID is hidden.
 */
val DBPost.visible: Boolean
    get() = !properties.deleted && (!properties.isBlocked || properties.creatorID == getCurrentUser()?.id)

fun DBHistoryEntry.asDBHistoryEntry(db: FirestoreDatabase): HistoryEntry =
    FirestoreHistoryEntry(this, db.environment)

fun Post.postID(): PostEntityResolvable = PostEntityResolvable(id)

// OrderBy extensions for posts
fun Query.orderBy(postOrder: PostOrder): Query {
    // A null direction falls back to Firestore's default ascending order.
    val firebaseDirection = postOrder.orderType()?.toFirebaseOrderType()
    return if (firebaseDirection == null)
        orderBy(postOrder.firestoreName())
    else
        orderBy(postOrder.firestoreName(), firebaseDirection)
}

/**
 * Firestore queries are immutable, so each orderBy result is reassigned. The first entry becomes
 * the primary sort key and later ones break ties; an empty array returns the query unchanged.
 */
fun Query.orderBy(postOrders: Array<out PostOrder>): Query {
    var q = this
    postOrders.forEach { order ->
        q = q.orderBy(order)
    }
    return q
}

/**
 * Each PostOrder variant carries an optional direction, and this when is exhaustive, so a new
 * variant must also be handled here and in firestoreName.
 */
fun PostOrder.orderType(): Order? = when (this) {
    is CreatedDateTime -> this.order
    is LikeCount -> this.order
    is SubcommentCount -> this.order
}

fun PostOrder.firestoreName(): String = when (this) {
    is CreatedDateTime -> DBPostProperties.Key.CREATED_DATE_TIME
    is LikeCount -> DBPostProperties.Key.LIKE_COUNT
    is SubcommentCount -> DBPostProperties.Key.SUBCOMMENT_COUNT
}

// OrderBy extensions for post report indices
fun Query.orderBy(postReportIndexOrder: OrderOutcome): Query {
    // Unlike post orders, report-index orders always carry a direction.
    val firebaseDirection = postReportIndexOrder.orderType().toFirebaseOrderType()
    return orderBy(postReportIndexOrder.firestoreName(), firebaseDirection)
}

/**
 * Applies the orders in array order and reassigns the immutable query each time, as for post
 * orders.
 */
fun Query.orderBy(postReportOrder: Array<out OrderOutcome>): Query {
    var q = this
    postReportOrder.forEach { order ->
        q = q.orderBy(order)
    }
    return q
}

fun OrderOutcome.firestoreName(): String = when (this) {
    is OrderAccepted -> DBPostReportIndexProperties.Key.LAST_UPDATE
    is OrderRejected -> DBPostReportIndexProperties.Key.TOTAL_DISTINCT_REPORTS
}


fun OrderOutcome.orderType(): Order = when (this) {
    is OrderAccepted -> this.order
    is OrderRejected -> this.order
}

fun Order.toFirebaseOrderType(): Query.Direction = when (this) {
    Order.Asc -> Query.Direction.ASCENDING
    Order.Desc -> Query.Direction.DESCENDING
}
