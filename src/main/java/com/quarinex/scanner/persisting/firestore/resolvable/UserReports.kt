/*
 * Reports the receiver user through a Cloud Function. It first confirms that the caller-supplied
 * userId is the logged-in account and that this account is not anonymous. userDoc is a small
 * helper that builds a user document reference from an id.
 */
@file:JvmName("UserReports")

package com.quarinex.scanner.persisting.firestore.resolvable

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import com.quarinex.scanner.persisting.database.InvalidPermissionForUpdate
import com.quarinex.scanner.persisting.database.IsOfflineError
import com.quarinex.scanner.persisting.database.LoginOnlyFeature
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.firestore.UserDocumentPath
import com.quarinex.scanner.persisting.firestore.documentReference
import com.quarinex.scanner.persisting.firestore.reportUser
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase

/*
 * Utilities to report a user.
 */

internal fun userDoc(id: String): DocumentReference
        = UserDocumentPath.documentReference(id)


@Throws(
    FirebaseFunctionsException::class,
    InvalidPermissionForUpdate::class,
    IsOfflineError::class,
    LoginOnlyFeature::class)
suspend fun UserResolvable.report(
    database          : FirestoreDatabase,
    userId            : String,
    reason            : String
) {
    // Only a registered user may report another user
    val currentUser: SocialUser? = database.currentLoggedinUser()
    // With no logged-in user the left side is null, which never equals userId, so that case also
    // throws here; this is why currentUser is known to be non-null below.
    if (currentUser?.id != userId)
        throw InvalidPermissionForUpdate("The user with id $userId cannot report $id " +
                "because it isn't the currently logged in user")
    if (currentUser.isAnonymous)
        throw LoginOnlyFeature("The user wants to report another user although " +
                "she's/he's anonymous yet")
    // The receiver's id is the one reported, not userId, which names the reporter.
    FirebaseFunctions.getInstance().reportUser(id, reason)
}
