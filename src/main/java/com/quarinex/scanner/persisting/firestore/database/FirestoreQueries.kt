/*
 * Extension helpers that turn app-level feedback types into Firestore queries and stored
 * properties. Post kinds, sort actions and time frames are mapped to Firestore values. The fetch
 * functions start from a collection reference, may add an equality filter, apply each sort action
 * in turn through Query.orderBy, and wrap the query in a paginator. User reports are then resolved
 * to users by ID. Draft conversion is suspending because it may call an image upload or mark a
 * history entry public before building the stored properties.
 */
package com.quarinex.scanner.persisting.firestore.database

import com.google.firebase.firestore.Query
import com.quarinex.scanner.persisting.database.InvalidPermissionForUpdate
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.PostReportMetaInfo
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.firestore.UserReportIndexPath
import com.quarinex.scanner.persisting.firestore.PostReportDocumentPath
import com.quarinex.scanner.persisting.firestore.collectionReference
import com.quarinex.scanner.persisting.firestore.unitPair
import com.quarinex.scanner.persisting.firestore.dbobjects.AgeLabel
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.DBUserReport
import com.quarinex.scanner.persisting.firestore.dbobjects.DBUserReportProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostReportIndexProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.PostType
import com.quarinex.scanner.persisting.firestore.resolvable.FirebaseHistoryEntryResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.PostImageResolvable
import persisting.OrderAction
import app.feedback.Order
import app.feedback.PostDraft
import app.feedback.OrderOutcome
import app.feedback.PostType as PostKind
import app.feedback.TimeFrame
import app.database.paging.buffered
import app.database.paging.scanItems

fun PostKind.asDBPostType(): PostType =
    when(this) {
        PostKind.Comment -> PostType.Comment
        PostKind.HistoryEntryPost -> PostType.HistoryEntryPost
        PostKind.CompletePost -> PostType.CompletePost
    }

fun Query.asUserByReportPaginator(database: FirestoreDatabase): Paginator<DBUserReport> =
    UserByReportPaginator(database, this, null)

internal fun fetchPostReports(
    database: FirestoreDatabase,
    orders: Array<OrderOutcome>,
    isBlocked: Boolean?,
): Paginator<PostReportMetaInfo> {
    val collection = PostReportDocumentPath.collectionReference()
    // A null isBlocked adds no filter, so blocked and unblocked reports are both returned.
    val baseQuery = if (isBlocked != null) {
        collection.whereEqualTo(DBPostReportIndexProperties.Key.IS_BLOCKED, isBlocked)
    } else {
        collection
    }
    return baseQuery
        .orderBy(orders)
        .asPostReportMetaInfoPaginator(database)
}

internal fun FirestoreDatabase.fetchUserByReports(
    orders: Array<OrderAction>,
): Paginator<SocialUser> {
    val allUserByReportsPaginator: Paginator<DBUserReport> =
        UserReportIndexPath.collectionReference()
            .orderBy(orders)
            .asUserByReportPaginator(this)
    // Each report item triggers one getUserByID lookup on its userID, and the mapped stream is
    // wrapped with buffered.
    return allUserByReportsPaginator.scanItems { getUserByID(it.userID).resolve() }.buffered()
}

/**
 * CancelOrder sorts on the total distinct reports field and ConfirmOrder on the last update field.
 */
fun OrderAction.firestoreName(): String =
    when (this) {
        is OrderAction.CancelOrder -> DBUserReportProperties.Key.TOTAL_DISTINCT_REPORTS
        is OrderAction.ConfirmOrder -> DBUserReportProperties.Key.LAST_UPDATE
    }

fun Query.orderBy(userReportOrder: OrderAction): Query {
    val direction = userReportOrder.orderType().toFirebaseOrderType()
    return orderBy(userReportOrder.firestoreName(), direction)
}

/**
 * Each case reads its own order property, so the when is needed to reach it per subclass.
 */
fun OrderAction.orderType(): Order =
    when (this) {
        is OrderAction.CancelOrder -> order
        is OrderAction.ConfirmOrder -> order
    }


/**
 * Orders are applied in array order, so the first becomes the primary sort key. For example,
 * [CancelOrder, ConfirmOrder] sorts by distinct reports and breaks ties by last update. An empty
 * array returns the query unchanged.
 */
fun Query.orderBy(userReportOrders: Array<OrderAction>): Query {
    var query = this
    for (order in userReportOrders) {
        query = query.orderBy(order)
    }
    return query
}

/**
 * The lists are cumulative: each wider frame adds one more label. Week gives Now and Day, while
 * All gives all five labels.
 */
fun TimeFrame.suitableAgeLabel(): List<AgeLabel> {
    return when (this) {
        TimeFrame.Day -> listOf(AgeLabel.Now)
        TimeFrame.Week -> listOf(AgeLabel.Now, AgeLabel.Day)
        TimeFrame.Month -> listOf(AgeLabel.Now, AgeLabel.Day, AgeLabel.Week)
        TimeFrame.Year -> listOf(AgeLabel.Now, AgeLabel.Day, AgeLabel.Week, AgeLabel.Month)
        TimeFrame.All -> listOf(AgeLabel.Now, AgeLabel.Day, AgeLabel.Week, AgeLabel.Month, AgeLabel.Year)
    }
}

@Throws(InvalidPermissionForUpdate::class)
internal suspend fun PostDraft.toDBProps(ownerUserID: String, caches: FirestoreCaches): DBPostProperties {
    return when(this) {
        is PostDraft.NewCompletePost -> {
            // Only a complete post calls the image upload. Its single resulting ID is passed on as
            // a one-element list.
            val imageID = PostImageResolvable.uploadNewImage(imageBreedCombo.image, ownerUserID, caches.storageTask).imageID
            this.toDBPostPropsWithoutImageUpload(ownerUserID, listOf(imageID))
        }
        is PostDraft.NewHistoryEntryPost -> {
            // The entry is flagged public both on the local object and through its Firestore
            // resolvable before the properties are built.
            historyEntry.setPublic(true)
            FirebaseHistoryEntryResolvable(unitPair(ownerUserID), historyEntryID).markAsPublic()
            toDBPostPropsWithoutMakingPublic(ownerUserID)
        }
    }
}
