/*
 * Exposes admin operations on one user as nullable lambdas. Each of the five properties checks its
 * own flag in the given AdminRights on every read and returns null when that flag is false, so
 * callers test for null to decide what to offer. The returned lambdas do the work only when
 * invoked. Deletion and posting bans go through the lazily obtained FirebaseFunctions instance,
 * while posting state and report data are read through the UserResolvable.
 */
package com.quarinex.scanner.persisting.firestore.resolvable

import com.google.firebase.functions.FirebaseFunctions
import app.feedback.BlockStatus
import app.database.paging.mapItems
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.SocialUserReport
import com.quarinex.scanner.persisting.database.entities.UserAdministrationFunctions
import com.quarinex.scanner.persisting.firestore.adminDeleteUser
import com.quarinex.scanner.persisting.firestore.blockUserFromPostingUntil
import com.quarinex.scanner.persisting.firestore.database.AdminRights
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase
import com.quarinex.scanner.persisting.firestore.entityWrapper.asSocialUserReport
import com.quarinex.scanner.persisting.firestore.extensions.asSiwaluUserPostingState
import java.util.Date

internal class FirestoreUserAdministrationFunctions(
    val db: FirestoreDatabase,
    val id: UserResolvable,
    val rights: AdminRights,
) : UserAdministrationFunctions {

    /**
     * Fetched only when a delete or block lambda first runs, so read-only uses never touch
     * FirebaseFunctions.
     */
    val functions by lazy {
        FirebaseFunctions.getInstance()
    }

    override val deleteUserPermanently: (suspend () -> Unit)?
        get() {
            if (rights.canDeleteAnyUser) {
                return {
                    functions.adminDeleteUser(id.id)
                }
            }
            return null
        }

    override val forbidPostingUntil: (suspend (Date) -> Unit)?
        get() {
            if (rights.canBlockAnyUser) {
                return {
                    functions.blockUserFromPostingUntil(id.id, it)
                }
            }
            return null
        }

    override val postingState: (suspend () -> BlockStatus)?
        get() {
            if (rights.canSeeUserBlockade) {
                return {
                    id.resolveStatistics().asSiwaluUserPostingState()
                }
            }
            return null
        }

    override val reportCount: (suspend () -> Int)?
        get() {
            if (rights.canSeeUserReports) {
                return {
                    // Yields 0 when no report resolves or it has no properties, so a user who was
                    // never reported counts as zero rather than failing.
                    id.userReport().resolve()?.properties?.totalDistinctReports ?: 0
                }
            }
            return null
        }

    override val reports: ((Boolean?) -> Paginator<SocialUserReport>)?
        get() {
            if (rights.canSeeUserReports) {
                return {
                    // The Boolean? is passed unchanged to reportEntries, and each page's entries
                    // are converted to SocialUserReport using db.
                    id.userReport().reportEntries(it).mapItems { it.asSocialUserReport(db) }
                }
            }
            return null
        }

}
