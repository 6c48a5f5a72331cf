package com.quarinex.scanner.persisting.firestore.database

import app.feedback.FollowStatistic
import com.quarinex.scanner.persisting.database.SocialFeed
import com.quarinex.scanner.persisting.database.entities.SocialUser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

/** The changes of the top-level post list: a new post is added, or the list is to be refreshed. */
internal class TopLevelPostChangeFlow(updates: Flow<PostUpdateNotifier.PostUpdate>) : Flow<SocialFeed.Change> by updates.mapNotNull({
    when (it) {
        is PostUpdateNotifier.PostUpdate.AddComment -> SocialFeed.Change.Added(it.addedPost)
        is PostUpdateNotifier.PostUpdate.RefreshSubcomments -> SocialFeed.Change.Refresh
        else -> null
    }
})

/** Emits a refresh whenever the user follows or unfollows someone. */
internal class FollowingHasChangeFlow(updates: Flow<UserUpdater.UpdateKind>) : Flow<SocialFeed.Change> by updates.mapNotNull({
    if (it is UserUpdater.UpdateKind.FollowingFeedChanged) SocialFeed.Change.Refresh else null
})

/** The user after each change of it. */
internal class UserUpdateFlow(updates: Flow<UserUpdater.UpdateKind>) : Flow<SocialUser?> by updates.mapNotNull({
    (it as? UserUpdater.UpdateKind.UserChanged)?.user
})

/** The follow statistic of the user after each change of it. */
internal class FollowStatisticUpdateFlow(updates: Flow<UserUpdater.UpdateKind>) : Flow<FollowStatistic> by updates.mapNotNull({
    (it as? UserUpdater.UpdateKind.FollowStatisticChanged)?.statistic
})

/** Whether the signed-in user blocks the user [userID], after each change of it. */
internal class UserBlockageFlow(db: FirestoreDatabase, userID: String) : Flow<Boolean> by db.environment.userUpdater.updateFlow(userID).mapNotNull({
    (it as? UserUpdater.UpdateKind.BlockStatusChanged)?.blocked
})
