/*
 * Exposes admin feed queries only when the given rights allow them. Each property yields a
 * function that delegates to the Firestore database, or null when the matching right is missing,
 * so callers must check for null before invoking.
 */
package com.quarinex.scanner.persisting.firestore.database

import app.feedback.OrderOutcome
import persisting.OrderAction
import com.quarinex.scanner.persisting.database.SocialFeedAdminFunctions
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.PostReportMetaInfo
import com.quarinex.scanner.persisting.database.entities.SocialUser

internal class FirestoreSocialFeedAdmin(val database: FirestoreDatabase, val rights: AdminRights) : SocialFeedAdminFunctions {
    /**
     * Rights are checked on every access. The lambda passes this database, the outcomes and the
     * optional blocked filter to fetchPostReports.
     */
    override val fetchPostReports: ((outcomes: Array<OrderOutcome>, isBlocked: Boolean?) -> Paginator<PostReportMetaInfo>)?
        get() = if (rights.canSeeReportsOfAnyPost) {
            { outcomes, isBlocked -> fetchPostReports(database, outcomes, isBlocked) }
        } else null
    /**
     * Yields null unless canSeeUserReports is set.
     */
    override val fetchUserByReports: ((orderActions: Array<OrderAction>) -> Paginator<SocialUser>)?
        get() = if (rights.canSeeUserReports) {
            { orderActions -> database.fetchUserByReports(orderActions) }
        } else null
}
