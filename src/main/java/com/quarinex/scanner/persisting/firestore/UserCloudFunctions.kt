/*
 * Wraps a set of user-related Firebase callable functions as suspend extensions on
 * FirebaseFunctions. Each call builds a string-keyed map holding the current or given flavor's
 * short id plus call-specific arguments, invokes the named callable and suspends until it
 * completes, discarding the returned data. A FirebaseFunctionsException is logged and then
 * translated: offline failures become IsOfflineError, permission failures become
 * InvalidPermissionForUpdate, and anything else is rethrown unchanged. The private constants at
 * the bottom supply every function name and argument key, so they must match what the server-side
 * functions read.
 */
package com.quarinex.scanner.persisting.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import com.quarinex.scanner.persisting.database.InvalidPermissionForUpdate
import com.quarinex.scanner.persisting.database.IsOfflineError
import com.quarinex.scanner.persisting.firestore.extensions.isOfflineError
import com.quarinex.scanner.persisting.firestore.extensions.isPermissionError
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.tagFor
import config.AppInfo
import config.BreedFlavor
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.tasks.asTask
import kotlinx.coroutines.tasks.await

/**
 * Dispatches a call to the "followUser" cloud function.
 */
internal suspend fun FirebaseFunctions.followUser(
    uid: String,
) {
    // The flavor is read at call time from AppInfo; unlike deleteUserProfile, callers cannot pass
    // a different flavor here.
    val flavor = AppInfo.getCurrentFlavor()
    // Keys come from the private constants below, and the server looks up its arguments by these
    // exact strings, so renaming a constant's value changes the request contract.
    val data = hashMapOf(
        FLAVOR_ARG_FOR_FOLLOW_USER to flavor.idShort,
        FOLLOW_USER_ID_ARG_FOR_FOLLOW_USER to uid,
    )

    try {
        // await suspends until the callable's Task finishes; the returned data is ignored, so a
        // normal return only means the call did not fail.
        getHttpsCallable(FOLLOW_USER_FUNCTION_NAME)
            .call(data)
            .await()
    } catch (firexc: FirebaseFunctionsException) {
        // Logging happens before the mapping, so even errors that are rethrown unchanged are
        // recorded once here.
        Logger.error(tagFor(this), "Error while calling followUser for $uid: $firexc")
        // Branch order matters: an exception for which both helpers return true is reported as
        // IsOfflineError. Exceptions that are not FirebaseFunctionsException are not caught and
        // reach the caller as they are.
        when {
            firexc.isOfflineError() -> throw IsOfflineError("Cannot followUser - client is offline: $firexc")
            firexc.isPermissionError() -> throw InvalidPermissionForUpdate("Cannot followUser - invalid permission: $firexc")
            else -> throw firexc
        }
    }

}


/**
 * Dispatches a call to the "unfollowUser" cloud function.
 */
internal suspend fun FirebaseFunctions.unfollowUser(
    uid: String,
) {
    val flavor = AppInfo.getCurrentFlavor()
    // The map sends the same "followUID" key as followUser, since both constants hold that string;
    // only the function name differs.
    val data = hashMapOf(
        FLAVOR_ARG_FOR_UNFOLLOW_USER to flavor.idShort,
        FOLLOW_USER_ID_ARG_FOR_UNFOLLOW_USER to uid,
    )

    try {
        getHttpsCallable(UNFOLLOW_USER_FUNCTION_NAME)
            .call(data)
            .await()
    } catch (firexc: FirebaseFunctionsException) {
        Logger.error(tagFor(this), "Error while calling unfollowUser for $uid: $firexc")
        when {
            firexc.isOfflineError() -> throw IsOfflineError("Cannot unfollowUser - client is offline: $firexc")
            firexc.isPermissionError() -> throw InvalidPermissionForUpdate("Cannot unfollowUser - invalid permission: $firexc")
            else -> throw firexc
        }
    }
}


/**
 * Dispatches a call to the "deleteUserAccount" cloud function.
 */
@Throws(FirebaseFunctionsException::class, InvalidPermissionForUpdate::class, IsOfflineError::class)
internal suspend fun FirebaseFunctions.deleteUserProfile(
    breedFlavor: BreedFlavor? = null,
) {
    // An explicit flavor wins over the app's; with breedFlavor = null the current flavor from
    // AppInfo is used, so the default argument gives the same behaviour as the other calls.
    val flavor = breedFlavor ?: AppInfo.getCurrentFlavor()
    // Only the flavor is sent and no user id, so which account gets deleted is not chosen by
    // anything in this payload.
    val data = hashMapOf(
        FLAVOR_ARG_FOR_DELETE_USER_ACCOUNT to flavor.idShort,
    )
    try {
        getHttpsCallable(DELETE_USER_ACCOUNT_FUNCTION_NAME)
            .call(data)
            .await()
    } catch (firexc: FirebaseFunctionsException) {
        Logger.error(tagFor(this), "Error while calling deleteUserProfile: $firexc")
        when {
            // Callers can rely on these two typed errors, as declared in @Throws, to tell an
            // offline device apart from a rejected deletion.
            firexc.isOfflineError() -> throw IsOfflineError("Cannot deleteUserProfile - client is offline: $firexc")
            firexc.isPermissionError() -> throw InvalidPermissionForUpdate("Cannot deleteUserProfile - invalid permission: $firexc")
            else -> throw firexc
        }
    }
}


/**
 * Lets this user block another user from posting any content until a given date.
 */
internal suspend fun FirebaseFunctions.blockUserFromPostingUntil(
    otherUIDToBlock: String,
    blockUntilDate: Date
) {
    val flavor = AppInfo.getCurrentFlavor()
    // blockUntilDate.time is milliseconds since the epoch, sent as a Long; for example, a Date
    // exactly one day after the epoch is sent as 86400000 under the "blockTimestampMS" key.
    val data = hashMapOf(
        FLAVOR_ARG_FOR_BLOCK_USER_POSTING to flavor.idShort,
        USER_ID_TO_BLOCK_FOR_BLOCK_USER_POSTING to otherUIDToBlock,
        TIMESTAMP_IN_MS_ARG_FOR_BLOCK_USER_POSTING to blockUntilDate.time,
    )
    try {
        // The callable name here is "blockUserPosting", which differs from the Kotlin function
        // name, so searches on the server side must use the constant's value.
        getHttpsCallable(BLOCK_USER_FROM_POSTING_FUNCTION_NAME)
            .call(data)
            .await()
    } catch (firexc: FirebaseFunctionsException) {
        Logger.error(
            tagFor(this),
            "Error while calling blockUserFromPostingUntil for $otherUIDToBlock: $firexc"
        )
        when {
            firexc.isOfflineError() -> throw IsOfflineError("Cannot blockUserFromPostingUntil - client is offline: $firexc")
            firexc.isPermissionError() -> throw InvalidPermissionForUpdate(
                "Cannot blockUserFromPostingUntil - invalid permission: $firexc"
            )
            else -> throw firexc
        }
    }
}


/**
 * Lets this user report another user.
 */
@Throws(FirebaseFunctionsException::class, InvalidPermissionForUpdate::class, IsOfflineError::class)
internal suspend fun FirebaseFunctions.reportUser(
    abuserUID: String,
    reportText: String,
    breedFlavor: BreedFlavor? = null,
) {
    val flavor = breedFlavor ?: AppInfo.getCurrentFlavor()
    // reportText is passed through untouched: no trimming or length check happens here, and an
    // empty string is sent as an empty string.
    val data = hashMapOf(
        FLAVOR_ARG_FOR_REPORT_USER to flavor.idShort,
        REPORT_TEXT_ARG_FOR_REPORT_USER to reportText,
        ABUSER_ARG_FOR_REPORT_USER to abuserUID,
    )

    try {
        getHttpsCallable(REPORT_USER_FUNCTION_NAME)
            .call(data)
            .await()
    } catch (firexc: FirebaseFunctionsException) {
        Logger.error(
            tagFor(this),
            "Error while calling reportUser for $abuserUID: $firexc"
        )
        when {
            firexc.isOfflineError() -> throw IsOfflineError("Cannot reportUser - client is offline: $firexc")
            firexc.isPermissionError() -> throw InvalidPermissionForUpdate(
                "Cannot reportUser - invalid permission: $firexc"
            )
            else -> throw firexc
        }
    }
}


/**
 * Admin cloud function which deletes the account of another user.
 */
internal suspend fun FirebaseFunctions.adminDeleteUser(
    uidToDelete: String,
) {
    val flavor = AppInfo.getCurrentFlavor()
    val data = hashMapOf(
        FLAVOR_ARG_FOR_ADMIN_DELETE_USER to flavor.idShort,
        USER_ID_TO_DELETE_FOR_ADMIN_DELETE_USER to uidToDelete,
    )

    try {
        // withTimeout is applied to this callable reference only, raising the client-side wait to
        // 540 seconds (9 minutes) for this call without affecting the other calls in this file.
        getHttpsCallable(ADMIN_DELETE_USER_FUNCTION_NAME)
            .withTimeout(540, TimeUnit.SECONDS)
            .call(data)
            .await()
    } catch (firexc: FirebaseFunctionsException) {
        // The uid being deleted is included in the log so a failed admin deletion can be traced to
        // its target.
        Logger.error(tagFor(this), "Error while calling adminDeleteUser for $uidToDelete: $firexc")
        when {
            firexc.isOfflineError() -> throw IsOfflineError("Cannot adminDeleteUser - client is offline: $firexc")
            firexc.isPermissionError() -> throw InvalidPermissionForUpdate(
                "Cannot adminDeleteUser - invalid permission: $firexc"
            )
            else -> throw firexc
        }
    }
}


/**
 * Lets this user block another user.
 */
@Throws(FirebaseFunctionsException::class, InvalidPermissionForUpdate::class, IsOfflineError::class)
internal suspend fun FirebaseFunctions.blockUser(
    otherUIDToBlock: String,
    breedFlavor: BreedFlavor? = null,
) {
    val flavor = breedFlavor ?: AppInfo.getCurrentFlavor()
    // blockUser sends its target under "uidToBlock", the same key string blockUserFromPostingUntil
    // uses, but to a different function.
    val data = hashMapOf(
        FLAVOR_ARG_FOR_BLOCK_USER to flavor.idShort,
        USER_TO_BLOCK_ARG_FOR_BLOCK_USER to otherUIDToBlock,
    )

    try {
        getHttpsCallable(BLOCK_USER_FUNCTION_NAME)
            .call(data)
            .await()
    } catch (firexc: FirebaseFunctionsException) {
        Logger.error(
            tagFor(this),
            "Error while calling blockUser for $otherUIDToBlock: $firexc"
        )
        when {
            firexc.isOfflineError() -> throw IsOfflineError("Cannot blockUser - client is offline: $firexc")
            firexc.isPermissionError() -> throw InvalidPermissionForUpdate(
                "Cannot blockUser - invalid permission: $firexc"
            )
            else -> throw firexc
        }
    }
}


/**
 * Undoes a previous #blockUser call.
 */
@Throws(FirebaseFunctionsException::class, InvalidPermissionForUpdate::class, IsOfflineError::class)
internal suspend fun FirebaseFunctions.unblockUser(
    otherUIDToBlock: String,
    breedFlavor: BreedFlavor? = null,
) {
    val flavor = breedFlavor ?: AppInfo.getCurrentFlavor()
    // The parameter otherUIDToBlock holds the user to unblock here and is sent under the
    // "uidToUnblock" key, not the "uidToBlock" key that blockUser uses.
    val data = hashMapOf(
        FLAVOR_ARG_FOR_UNBLOCK_USER to flavor.idShort,
        USER_TO_UNBLOCK_ARG_FOR_UNBLOCK_USER to otherUIDToBlock,
    )

    try {
        getHttpsCallable(UNBLOCK_USER_FUNCTION_NAME)
            .call(data)
            .await()
    } catch (firexc: FirebaseFunctionsException) {
        Logger.error(
            tagFor(this),
            "Error while calling unblockUser for $otherUIDToBlock: $firexc"
        )
        when {
            firexc.isOfflineError() -> throw IsOfflineError("Cannot unblockUser - client is offline: $firexc")
            firexc.isPermissionError() -> throw InvalidPermissionForUpdate(
                "Cannot unblockUser - invalid permission: $firexc"
            )
            else -> throw firexc
        }
    }
}


/**
 * Dispatches a call to the "registerPNDevice" cloud function.
 */
internal suspend fun FirebaseFunctions.registerPushToken(newToken: String) {
    // The info log is written before the flavor lookup and the request, so it appears even when a
    // later step throws.
    Logger.info(
        tagFor(this),
        "Calling Firebase function $REGISTER_PUSH_NOTIFICATION_FUNCTION_NAME to register push notification token: $newToken"
    )
    val flavor = AppInfo.getCurrentFlavor()
    val data = hashMapOf(
        TOKEN_ARG_FOR_REGISTER_PUSH_NOTIFICATION to newToken,
        FLAVOR_ARG_FOR_REGISTER_PUSH_NOTIFICATION to flavor.idShort
    )

    try {
        // Registration is awaited like the other calls, so a caller that catches IsOfflineError
        // knows the token was not registered by this attempt.
        getHttpsCallable(REGISTER_PUSH_NOTIFICATION_FUNCTION_NAME).call(data).await()
    } catch (firexc: FirebaseFunctionsException) {
        Logger.error(tagFor(this), "Error while calling registerPushToken: $firexc")
        when {
            firexc.isOfflineError() -> throw IsOfflineError("Cannot registerPushToken - client is offline: $firexc")
            firexc.isPermissionError() -> throw InvalidPermissionForUpdate(
                "Cannot registerPushToken - invalid permission: $firexc"
            )
            else -> throw firexc
        }
    }
}


/**
 * Dispatches a call to the "unregisterPNDevice" cloud function.
 */
internal suspend fun FirebaseFunctions.unregisterPushToken(token: String) {
    // The token being removed is logged first, before any network work, so it is recorded even if
    // the call fails.
    Logger.info(tagFor(this), "Unregistering push token: $token")
    val flavor = AppInfo.getCurrentFlavor()
    val data = hashMapOf(
        TOKEN_ARG_FOR_UNREGISTER_PUSH_NOTIFICATION to token,
        FLAVOR_ARG_FOR_UNREGISTER_PUSH_NOTIFICATION to flavor.idShort
    )

    try {
        getHttpsCallable(UNREGISTER_PUSH_NOTIFICATION_FUNCTION_NAME)
            .call(data)
            .await()
    } catch (firexc: FirebaseFunctionsException) {
        Logger.error(tagFor(this), "Error while calling unregisterPushToken: $firexc")
        when {
            firexc.isOfflineError() -> throw IsOfflineError(
                "Cannot unregisterPushToken - client is offline: $firexc"
            )
            firexc.isPermissionError() -> throw InvalidPermissionForUpdate(
                "Cannot unregisterPushToken - invalid permission: $firexc"
            )
            else -> throw firexc
        }
    }
}


/**
 * Dispatches a call to the "alivePing" cloud function.
 */
internal suspend fun FirebaseFunctions.alivePing() {
    val flavor = AppInfo.getCurrentFlavor()
    // The ping carries only the flavor; no user id or token is sent by this client code.
    val data = hashMapOf(
        FLAVOR_ARG_FOR_ALIVE_PING to flavor.idShort
    )

    try {
        getHttpsCallable(ALIVE_PING_NOTIFICATION_FUNCTION_NAME)
            .call(data)
            .await()
    } catch (firexc: FirebaseFunctionsException) {
        Logger.error(tagFor(this), "Error while calling alivePing: $firexc")
        when {
            firexc.isOfflineError() -> throw IsOfflineError(
                "Cannot alivePing - client is offline: $firexc"
            )
            firexc.isPermissionError() -> throw InvalidPermissionForUpdate(
                "Cannot alivePing - invalid permission: $firexc"
            )
            else -> throw firexc
        }
    }
}


/**
 * Runs [alivePing] in the global scope and exposes it as a [Task].
 */
fun FirebaseFunctions.alivePingTask(): Task<Unit> {
    // GlobalScope.async ties the ping to no caller's lifecycle, so it keeps running even if
    // whoever holds the Task goes away. asTask completes the Task with Unit on success, or fails
    // it with whatever alivePing throws, such as IsOfflineError or InvalidPermissionForUpdate.
    return GlobalScope.async {
        alivePing()
    }.asTask()
}



/**
 * Each group pairs one callable name with the argument keys its wrapper above sends; every group
 * includes a "flavor" key.
 */
private const val FOLLOW_USER_FUNCTION_NAME = "followUser"
private const val FLAVOR_ARG_FOR_FOLLOW_USER = "flavor"
private const val FOLLOW_USER_ID_ARG_FOR_FOLLOW_USER = "followUID"

private const val UNFOLLOW_USER_FUNCTION_NAME = "unfollowUser"
private const val FLAVOR_ARG_FOR_UNFOLLOW_USER = "flavor"
private const val FOLLOW_USER_ID_ARG_FOR_UNFOLLOW_USER = "followUID"

/**
 * deleteUserAccount takes only the flavor key; the Kotlin wrapper for it is named
 * deleteUserProfile.
 */
private const val DELETE_USER_ACCOUNT_FUNCTION_NAME = "deleteUserAccount"
private const val FLAVOR_ARG_FOR_DELETE_USER_ACCOUNT = "flavor"

private const val BLOCK_USER_FROM_POSTING_FUNCTION_NAME = "blockUserPosting"
private const val FLAVOR_ARG_FOR_BLOCK_USER_POSTING = "flavor"
private const val USER_ID_TO_BLOCK_FOR_BLOCK_USER_POSTING = "uidToBlock"
/**
 * The key name states the unit: the value is sent in milliseconds, matching Date.time.
 */
private const val TIMESTAMP_IN_MS_ARG_FOR_BLOCK_USER_POSTING = "blockTimestampMS"

private const val REPORT_USER_FUNCTION_NAME = "reportUser"
private const val FLAVOR_ARG_FOR_REPORT_USER = "flavor"
private const val REPORT_TEXT_ARG_FOR_REPORT_USER = "reportText"
private const val ABUSER_ARG_FOR_REPORT_USER = "abuserUID"


/**
 * adminDeleteUser is the only function in this file called with a raised timeout.
 */
private const val ADMIN_DELETE_USER_FUNCTION_NAME = "adminDeleteUser"
private const val FLAVOR_ARG_FOR_ADMIN_DELETE_USER = "flavor"
private const val USER_ID_TO_DELETE_FOR_ADMIN_DELETE_USER = "uidToDelete"

/**
 * Unregister and register use the same "token" and "flavor" key strings and differ only in the
 * function name.
 */
private const val UNREGISTER_PUSH_NOTIFICATION_FUNCTION_NAME = "unregisterPNDevice"
private const val FLAVOR_ARG_FOR_UNREGISTER_PUSH_NOTIFICATION = "flavor"
private const val TOKEN_ARG_FOR_UNREGISTER_PUSH_NOTIFICATION = "token"

private const val REGISTER_PUSH_NOTIFICATION_FUNCTION_NAME = "registerPNDevice"
private const val FLAVOR_ARG_FOR_REGISTER_PUSH_NOTIFICATION = "flavor"
private const val TOKEN_ARG_FOR_REGISTER_PUSH_NOTIFICATION = "token"

private const val BLOCK_USER_FUNCTION_NAME = "blockUser"
private const val FLAVOR_ARG_FOR_BLOCK_USER = "flavor"
private const val USER_TO_BLOCK_ARG_FOR_BLOCK_USER = "uidToBlock"

/**
 * The unblock key is "uidToUnblock", distinct from blockUser's "uidToBlock".
 */
private const val UNBLOCK_USER_FUNCTION_NAME = "unblockUser"
private const val FLAVOR_ARG_FOR_UNBLOCK_USER = "flavor"
private const val USER_TO_UNBLOCK_ARG_FOR_UNBLOCK_USER = "uidToUnblock"

/**
 * Despite the constant's name, this is the plain "alivePing" callable used by alivePing and
 * alivePingTask.
 */
private const val ALIVE_PING_NOTIFICATION_FUNCTION_NAME = "alivePing"
private const val FLAVOR_ARG_FOR_ALIVE_PING = "flavor"
