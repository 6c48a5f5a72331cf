package com.quarinex.scanner.persisting.firestore.database

import app.feedback.FollowStatistic
import com.quarinex.scanner.persisting.database.entities.SocialUser
import kotlinx.coroutines.flow.Flow

/**
 * Tells the flows of a user about changes of the user made on this device.
 */
class UserUpdater {

    sealed class UpdateKind {
        /** The id of the user whose flows get the update. */
        abstract val userID: String

        /** The user [userID] (un)followed [followedUserID], so the posts of the followed users changed. */
        data class FollowingFeedChanged(override val userID: String, val followedUserID: String) : UpdateKind()
        data class UserChanged(val user: SocialUser) : UpdateKind() {
            override val userID: String get() = user.id
        }
        data class FollowStatisticChanged(override val userID: String, val statistic: FollowStatistic) : UpdateKind()
        /** The user [loggedInUserID] (un)blocked the user [userID]. */
        data class BlockStatusChanged(val loggedInUserID: String, override val userID: String, val blocked: Boolean) : UpdateKind()
    }

    private val signalizer = Signalizer<UpdateKind>()

    suspend fun emitUpdate(update: UpdateKind) {
        signalizer.emitToAll(update.userID, update)
    }

    /** The updates of the user of the given id. */
    fun updateFlow(userID: String): Flow<UpdateKind> = signalizer.createMsgFlow(userID)
}
