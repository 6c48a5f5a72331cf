package app.entity.wrapper

import com.quarinex.scanner.persisting.database.DatabaseError
import com.quarinex.scanner.persisting.database.IsOfflineError
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.UserEntityID
import com.quarinex.scanner.persisting.firestore.unblockUser
import com.quarinex.scanner.persisting.firestore.unfollowUser
import com.quarinex.scanner.utils.LOG_TAG
import com.quarinex.scanner.utils.Logger

import kotlinx.coroutines.CoroutineScope

/**
 * An internal action that unblocks the user with the given ID.
 *
 * The block cache is marked as unblocked first. If the client is offline, the user is marked as
 * blocked again. On any other failure, the user is marked as blocked again unless
 * [FirestoreAuthenticatedUser.setBlockedStateBridge] returns true.
 */
private class UnblockUserAction(private val id: UserEntityID, private val outer: FirestoreAuthenticatedUser) {
    suspend operator fun invoke(scope: CoroutineScope) {

        val tag = scope.LOG_TAG
        val unblockedUser = id as? SocialUser
        Logger.debug(tag, "User wants to unblock " + unblockedUser?.displayName + " (" + id.id + ")")
        // The cache is marked unblocked before the remote call, so local reads see the change at
        // once. Each failure path below decides whether to revert it.
        outer.database.environment.blockCache(outer.id).setAsUnblocked(id.id)

        try {
            outer.getFunctionsBridge().unblockUser(id.id)
            return
        } catch (e: IsOfflineError) {
            Logger.debug(tag, "Cannot update block info from remote as the client is offline: $e")
            // Offline means the remote unblock never ran, so the local change is always reverted
            // here.
            outer.database.environment.blockCache(outer.id).setAsBlocked(id.id)
            return
        } catch (e: DatabaseError) {
            Logger.error(tag, e)
        } catch (e: Exception) {
            Logger.error(tag, e)
        }

        // Other failures reach this point. The cache stays unblocked only when
        // setBlockedStateBridge returns true.
        if (!outer.setBlockedStateBridge(id)) {
            outer.database.environment.blockCache(outer.id).setAsBlocked(id.id)
        }
    }
}

/**
 * An internal action that unfollows a user.
 */
private class UnfollowUserAction(private val outer: FirestoreAuthenticatedUser, private val user: SocialUser) {
    suspend operator fun invoke() {
        outer.getFunctionsBridge().unfollowUser(user.id)
        // This runs only after the remote unfollow returns. If that call throws, no feed change is
        // emitted.
        outer.database.environment.emitThatFollowingFeedHasChangedOnServer(outer.id, user.id)
    }
}
