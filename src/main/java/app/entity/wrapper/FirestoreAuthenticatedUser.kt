/*
 * Implements the signed-in user's social profile on top of an AuthUser and the FirestoreDatabase.
 * Profile edits to name, description, image and date are held in a ProfileEditState, and the
 * getters show them until saveProfile validates, uploads and writes them to the inner user and
 * then replaces the state. Follow and block calls first update the follow or block cache in
 * db.environment, then run a nested action class on Dispatchers.IO that calls Firebase Functions;
 * the block actions revert or re-read the cache on failure. Removing a follower deletes Firestore
 * follow documents directly and updates the cache afterwards. The follower, followed and blocked
 * lists page UserResolvable items and map each to a resolvable that loads the user through db,
 * while two Parcelable resolvables let the user and its history entries be written to a Parcel and
 * recreated.
 */
package app.entity.wrapper

import app.notification.AppSettings
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.database.paging.mapItems
import app.feedback.PostType
import app.feedback.TimeSpan
import app.resolvable.toParcelableResolvable
import app.user.AuthManager
import app.user.AuthUser
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.SetOptions
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.database.DatabaseError
import com.quarinex.scanner.persisting.database.InvalidPermissionForUpdate
import com.quarinex.scanner.persisting.database.IsOfflineError
import com.quarinex.scanner.persisting.database.LoginOnlyFeature
import com.quarinex.scanner.persisting.database.entities.AuthenticatedSocialUser
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.HistoryEntryEntityId
import com.quarinex.scanner.persisting.database.entities.OwnGamingProfile
import com.quarinex.scanner.persisting.database.entities.OwnHistoryEntry
import com.quarinex.scanner.persisting.database.entities.OwnUserStats
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.PostOrder
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.UserEntityID
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.ParcelableUserEntityResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase
import com.quarinex.scanner.persisting.firestore.FollowDocumentPath
import com.quarinex.scanner.persisting.firestore.deleteUserProfile
import com.quarinex.scanner.persisting.firestore.documentReference
import com.quarinex.scanner.persisting.firestore.followUser
import com.quarinex.scanner.persisting.firestore.blockUser
import com.quarinex.scanner.persisting.firestore.unblockUser
import com.quarinex.scanner.persisting.firestore.unfollowUser
import com.quarinex.scanner.persisting.firestore.unitPair
import com.quarinex.scanner.persisting.firestore.dbobjects.DBHistoryEntry
import com.quarinex.scanner.persisting.firestore.extensions.asSiwaluUserPostingState
import com.quarinex.scanner.persisting.firestore.extensions.asAppHistoryEntryByPersisting
import com.quarinex.scanner.persisting.firestore.extensions.blockedUsers
import com.quarinex.scanner.persisting.firestore.extensions.hasBlocked
import com.quarinex.scanner.persisting.firestore.extensions.followers
import com.quarinex.scanner.persisting.firestore.extensions.following
import com.quarinex.scanner.persisting.firestore.extensions.followingPosts
import com.quarinex.scanner.persisting.firestore.extensions.followStatistic
import com.quarinex.scanner.persisting.firestore.extensions.isFollowing
import com.quarinex.scanner.persisting.firestore.resolvable.FirebaseHistoryEntryResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.UserImageResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.report
import com.quarinex.scanner.persisting.firestore.resolvable.UserResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.matchOther
import com.quarinex.scanner.utils.ImageDisplayState
import com.quarinex.scanner.utils.LOG_TAG
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.tagFor
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/** The follow documents of a user (see FollowDocumentPath): their subcollections and counts. */
private const val FOLLOWING = "following"
/**
 * Documents in these subcollections are keyed by user id: RemoveFollowerAction deletes the
 * follower's id from the owner's followedBy and the owner's id from the follower's following.
 */
private const val FOLLOWED_BY = "followedBy"
/**
 * Count fields written by RemoveFollowerAction.recount: totalFollowing holds the size of the
 * following subcollection, totalFollowers the size of followedBy.
 */
private const val TOTAL_FOLLOWING = "totalFollowing"
private const val TOTAL_FOLLOWERS = "totalFollowers"

class FirestoreAuthenticatedUser internal constructor(
    val inner: AuthUser,
    val db: FirestoreDatabase,
) : AuthenticatedSocialUser {

    /**
     * Created on first use, that is on the first follow, block or account deletion; the nested
     * actions reach it through outer.functions.
     */
    private val functions: FirebaseFunctions by lazy { createFunctionsClient() }

    /**
     * Replaced by a fresh instance after a successful saveProfile and on resetEditState; the
     * getters below read pending edits from whichever instance is current.
     */
    private var editState = ProfileEditState()

    /** A choice of this device's user, kept in the app settings. */
    override var isProfanityFilterEnabled: Boolean
        get() = AppSettings.getInstance().isProfanityFilterEnabled
        set(value) = AppSettings.getInstance().setProfanityFilterEnabled(value)

    // Profile changes collected until saveProfile() writes them to the inner user.
    private inner class ProfileEditState {
        // Null means the name is unchanged; a non-null value is what displayName returns before it
        // is saved.
        var pendingUsername: String? = null
        // UserRightsHolderEmpty stands for no pending change, so the getters fall back to inner;
        // Value(null) is a pending change that clears the field, e.g. setDescription(null) makes
        // userDescription read null and saveProfile writes null to inner.
        var descriptionState: ImageDisplayState<String?> = ImageDisplayState.UserRightsHolderEmpty()
        var pendingImage: Bitmap? = null
        // Same scheme as descriptionState, but it targets inner.guidelinesAcceptedDate through
        // lastUpdateDate and saveProfile.
        var dateState: ImageDisplayState<Date?> = ImageDisplayState.UserRightsHolderEmpty()

        // True when any of the four fields carries an edit; the two state fields count only when
        // their hasValue is true. saveProfile does nothing when this is false.
        val hasPendingChanges: Boolean
            get() = pendingUsername != null ||
                    descriptionState.hasValue ||
                    pendingImage != null ||
                    dateState.hasValue

        // Throws the InvalidChoice built from usernameAllowed when a new name is refused; a
        // missing pending name or one equal to the current inner.displayName is not checked at
        // all.
        suspend fun validateUsername() {
            val pending = pendingUsername ?: return
            if (pending == inner.displayName) return
            UserResolvable.usernameAllowed(pending).toInvalidChoice()?.let { throw it }
        }
    }

    /**
     * A new UserResolvable for this id on each access; the follow, block, post, report and history
     * queries are built on it.
     */
    val userReference: UserResolvable
        get() = UserResolvable(id)

    private fun createFunctionsClient(): FirebaseFunctions =
        FirebaseFunctions.getInstance()

    /**
     * Uploads the pending bitmap through the database's task manager and stores the first element
     * of the result as the inner user's image hash; the bitmap stays in editState until the state
     * is replaced.
     */
    private suspend fun uploadPendingImage() {
        val pendingImage = editState.pendingImage ?: return
        inner.setImageHash(UserImageResolvable.uploadImage(pendingImage, db.getTaskManager()).first)
    }

    override val id: String get() = inner.id
    /**
     * Pending edits win over stored values, e.g. after setUsername("b") this reads "b" while
     * inner.displayName keeps the old name until saveProfile.
     */
    override val displayName: String get() = editState.pendingUsername ?: inner.displayName
    override val userDescription: String?
        get() = when (val state = editState.descriptionState) {
            is ImageDisplayState.Value -> state.value
            is ImageDisplayState.UserRightsHolderEmpty -> inner.userDescription
        }
    /**
     * A pending bitmap is shown as a parcelable resolvable before it is uploaded; otherwise inner
     * supplies the stored image.
     */
    override fun getImage(ctx: Context): ParcelableResolvable<Bitmap> =
        editState.pendingImage?.toParcelableResolvable() ?: inner.getImageResolvable(ctx)
    override val gimmickBreedKey: String get() = inner.gimmickBreed.key

    override val isAnonymous: Boolean get() = inner.isAnonymous

    override fun isAdmin(): Boolean = inner.isAdmin

    override fun updateFlow(): Flow<SocialUser?> {
        return db.updateFlowOfUser(id)
    }

    override val isEmailVerified: Boolean get() = inner.isEmailVerified
    /**
     * Each access maps inner.stats again through UserMapper; the same holds for gamingProfile, and
     * neither result is cached.
     */
    override val stats: OwnUserStats
        get() = UserMapper.toOwnStats(inner.stats, db)
    override val gamingProfile: OwnGamingProfile
        get() = UserMapper.toOwnGamingProfile(inner.gamingProfile, db)
    /**
     * The post types are passed on as a list and the orders as given, scoped to this user's
     * reference.
     */
    override fun posts(
        order: Array<out PostOrder>,
        type: Array<out PostType>
    ): Paginator<ConcretePost> {
        return db.postsOfUser(userReference, order, type.toList())
    }

    /**
     * Only stores the bitmap; nothing is uploaded until saveProfile.
     */
    override suspend fun setImage(bitmap: Bitmap) {
        editState.pendingImage = bitmap
    }

    /**
     * Runs RemoveFollowerAction on Dispatchers.IO and suspends until its Firestore writes finish;
     * an exception from them reaches the caller.
     */
    override suspend fun removeFollower(id: UserEntityID) {
        withContext(Dispatchers.IO, RemoveFollowerAction(id, this@FirestoreAuthenticatedUser))
    }

    override fun setDescription(userDescription: String?) {
        editState.descriptionState = ImageDisplayState.Value(userDescription)
    }

    override fun setUsername(value: String) {
        editState.pendingUsername = value
    }

    /**
     * Reads inner.guidelinesAcceptedDate unless a date edit is pending; after
     * setLastUpdateDate(null) it reads null.
     */
    override val lastUpdateDate: Date?
        get() = when (val state = editState.dateState) {
            is ImageDisplayState.Value -> state.value
            is ImageDisplayState.UserRightsHolderEmpty -> inner.guidelinesAcceptedDate
        }

    override fun setLastUpdateDate(date: Date?) {
        editState.dateState = ImageDisplayState.Value(date)
    }

    /**
     * The username is checked before the image is uploaded, so a refused name throws before any
     * upload or write. The image hash and fields are then set on inner, inner.save is awaited, and
     * only after that is editState replaced; if any step throws, the pending edits stay and a
     * later call retries them. Last, this user is passed to db.manualUserUpdate.
     */
    override suspend fun saveProfile() {
        if (!editState.hasPendingChanges) return
        editState.validateUsername()
        editState.pendingImage?.let { uploadPendingImage() }
        when (val state = editState.descriptionState) {
            is ImageDisplayState.Value -> inner.userDescription = state.value
            is ImageDisplayState.UserRightsHolderEmpty -> {}
        }
        editState.pendingUsername?.let { inner.displayName = it }
        when (val state = editState.dateState) {
            is ImageDisplayState.Value -> inner.guidelinesAcceptedDate = state.value
            is ImageDisplayState.UserRightsHolderEmpty -> {}
        }
        inner.save().await()
        editState = ProfileEditState()
        db.manualUserUpdate(this)
    }

    /**
     * Drops every pending edit without writing, so the getters return the inner values again.
     */
    override fun resetEditState() {
        editState = ProfileEditState()
    }

    /**
     * The resolvable keeps only db and id, so it can be written to a Parcel and resolved later
     * into a new wrapper.
     */
    override fun asResolvable(): ParcelableUserEntityResolvable<FirestoreAuthenticatedUser> {
        return UserEntityResolvable(db, id)
    }

    override fun owning(): AuthenticatedSocialUser {
        return this
    }

    /**
     * Each page item, a UserResolvable, becomes a ListedUserResolvable that loads the full user
     * through db.getUserByID when resolved.
     */
    override fun followers(): Paginator<Resolvable<SocialUser>> {
        return userReference.followers().mapItems { toFollowerResolvable(it) }
    }

    override fun following(): Paginator<Resolvable<SocialUser>> {
        return userReference.following().mapItems { toFollowingResolvable(it) }
    }

    override fun followingPostChangeFlow(): Flow<Any?> {
        return db.followingHasChangeStream(id)
    }

    /**
     * The time span is passed on in seconds.
     */
    override fun followingPosts(
        limitAge: TimeSpan,
        order: Array<out PostOrder>
    ): Paginator<ConcretePost> {
        return userReference.followingPosts(db, limitAge.seconds, order)
    }

    /**
     * Anonymous users cannot follow; the call returns without changes. The follow cache is set
     * first, so readers of the cache see the follow before the server call ends; FollowUserAction
     * then runs on Dispatchers.IO as a child job that UserMapper.syncFollow receives. Offline
     * errors from syncFollow are logged verbosely, other DatabaseErrors as errors, and neither
     * reaches the caller; coroutineScope returns only once the launched job has finished.
     */
    override suspend fun followUser(user: SocialUser) {
        coroutineScope {
            if (isAnonymous) return@coroutineScope
            Logger.verbose(tagFor(this), "User wants to follow ${user.displayName} (${user.id})")
            db.environment.followCache.makeFollowInCache(id, user.id)
            val job = launch(Dispatchers.IO, block = FollowUserAction(this@FirestoreAuthenticatedUser, user))
            try {
                UserMapper.syncFollow(db.environment, this@FirestoreAuthenticatedUser, user, job)
            } catch (e: IsOfflineError) {
                Logger.verbose(tagFor(this), "Cannot update follow info from remote as the client is offline: $e")
            } catch (e: DatabaseError) {
                Logger.logError(tagFor(this), e)
            }
        }
    }

    /**
     * Mirror of followUser with makeUnfollowInCache and UnfollowUserAction, using the same
     * anonymous check and error handling.
     */
    override suspend fun unfollowUser(user: SocialUser) {
        coroutineScope {
            if (isAnonymous) return@coroutineScope
            Logger.verbose(tagFor(this), "User wants to unfollow ${user.displayName} (${user.id})")
            db.environment.followCache.makeUnfollowInCache(id, user.id)
            val job = launch(Dispatchers.IO, block = UnfollowUserAction(this@FirestoreAuthenticatedUser, user))
            try {
                UserMapper.syncFollow(db.environment, this@FirestoreAuthenticatedUser, user, job)
            } catch (e: IsOfflineError) {
                Logger.verbose(tagFor(this), "Cannot update follow info from remote as the client is offline: $e")
            } catch (e: DatabaseError) {
                Logger.logError(tagFor(this), e)
            }
        }
    }

    /**
     * Asks the database through userReference rather than the follow cache, and throws
     * IsOfflineError when the client is offline.
     */
    @Throws(IsOfflineError::class)
    override suspend fun isFollowing(user: SocialUser): Boolean {
        return userReference.isFollowing(user.id)
    }

    override fun followStatisticFlow() = db.userFollowUpdateFlow(id)

    override suspend fun followStatistic() = userReference.followStatistic()

    /**
     * Same mapping as followers(), applied to the blocked users list.
     */
    override suspend fun blockedUsers(): Paginator<Resolvable<SocialUser>> {
        return userReference.blockedUsers().mapItems { toBlockedUserResolvable(it) }
    }

    /**
     * Runs FetchBlockStateAction on Dispatchers.IO: the cached state if one is present, otherwise
     * a database read.
     */
    override suspend fun fetchBlockState(id: UserEntityID): Boolean {
        return withContext(Dispatchers.IO, FetchBlockStateAction(id, this@FirestoreAuthenticatedUser))
    }

    /**
     * Asking about the own id yields a flow with the single value false. Otherwise the flow
     * follows the block between the two ids and first emits the result of fetchBlockState; when
     * offline that first value is skipped and only later updates arrive.
     */
    override suspend fun blockStateFlow(id: UserEntityID): Flow<Boolean> {
        if (id.id == this.id) return flowOf(false)
        return db.updateFlowOfUserBlockages(this.id, id.id).onStart {
            try {
                emit(fetchBlockState(id))
            } catch (e: IsOfflineError) {
                Logger.verbose(
                    tagFor(this),
                    "Cannot fetch initial block state as the client is offline: $e"
                )
            }
        }
    }

    @Throws(
        FirebaseFunctionsException::class,
        InvalidPermissionForUpdate::class,
        IsOfflineError::class,
        LoginOnlyFeature::class
    )
    /**
     * The reported user's id builds the UserResolvable, and this user's id is passed as the
     * reporter together with the reason.
     */
    override suspend fun reportThisUser(user: SocialUser, reportReason: String) {
        UserResolvable(user.id).report(db, id, reportReason)
    }

    /**
     * Each loaded DBHistoryEntry is wrapped with the constructor that presets resolvedEntry, so
     * resolving these items needs no second read.
     */
    override suspend fun getHistoryEntries(): List<ParcelableResolvable<OwnHistoryEntry>> {
        return FirebaseHistoryEntryResolvable.loadAllEntries(userReference)
            .map { HistoryEntryResolvable(it, db) }
    }

    /**
     * Reads this user's statistics and converts them to the posting state.
     */
    override suspend fun getPostingState() =
        userReference.resolveStatistics().asSiwaluUserPostingState()

    /**
     * Null when db.rightOfCurrentUser() returns null; otherwise the admin functions for those
     * rights.
     */
    override suspend fun adminFunctions() =
        db.rightOfCurrentUser()?.let {
            userReference.adminFunctions(db, it)
        }

    /**
     * History syncing is cancelled before the server function deletes the profile, and sign-out
     * happens only after deletion returns; if deleteUserProfile throws, the user stays signed in
     * with syncing already cancelled.
     */
    @Throws(FirebaseFunctionsException::class, InvalidPermissionForUpdate::class, IsOfflineError::class)
    override suspend fun deleteAccount(context: Context?) {
        Logger.verbose(tagFor(this), "Requesting the deletion of this user: $id")
        db.historyEntrySyncer.cancelAllSyncProcesses()
        functions.deleteUserProfile()
        signOut(context)
    }

    override suspend fun blockUser(id: UserEntityID) {
        withContext(Dispatchers.IO, BlockUserAction(id, this@FirestoreAuthenticatedUser))
    }

    override suspend fun unblockUser(id: UserEntityID) {
        withContext(Dispatchers.IO, UnblockUserAction(id, this@FirestoreAuthenticatedUser))
    }

    /**
     * Without a context, the application context from MainApp is used for the logout.
     */
    suspend fun signOut(context: Context? = null) {
        val ctx = context ?: MainApp.appContext
        AuthManager.getInstance().logout(ctx)
    }

    /**
     * Blocked, follower and followed users all become the same ListedUserResolvable; the three
     * helpers differ only in name.
     */
    private fun toBlockedUserResolvable(blockedUser: UserResolvable): Resolvable<SocialUser> {
        return ListedUserResolvable(blockedUser, this)
    }

    /**
     * Reads from the database whether this user blocks blockedUser, writes that into the block
     * cache and returns true; any exception is logged and yields false, leaving the cache
     * untouched. The block actions call it after a failed server call to bring the cache in line
     * with the stored state.
     */
    private suspend fun setBlockedState(blockedUser: UserEntityID): Boolean {
        return try {
            val blocked = userReference.hasBlocked(UserResolvable(blockedUser.id))
            db.environment.blockCache(id).setAsBlocked(blockedUser.id, blocked)
            true
        } catch (e: Exception) {
            Logger.logError(tagFor(this), e)
            false
        }
    }

    private fun toFollowerResolvable(follower: UserResolvable): Resolvable<SocialUser> {
        return ListedUserResolvable(follower, this)
    }

    private fun toFollowingResolvable(followingUser: UserResolvable): Resolvable<SocialUser> {
        return ListedUserResolvable(followingUser, this)
    }

    /**
     * An internal action that unblocks the user with the given ID.
     *
     * The block cache is marked as unblocked first. If the client is offline, the user is marked as
     * blocked again. On any other failure, the user is marked as blocked again unless
     * [setBlockedState] returns true.
     */
    private class UnblockUserAction(
        private val id: UserEntityID,
        private val outer: FirestoreAuthenticatedUser
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {

            val tag = scope.LOG_TAG
            // The id may also be a SocialUser; then its name is logged, otherwise the log shows
            // null.
            val unblockedUser = id as? SocialUser
            Logger.debug(tag, "User wants to unblock " + unblockedUser?.displayName + " (" + id.id + ")")
            outer.db.environment.blockCache(outer.id).setAsUnblocked(id.id)

            // A successful unblockUser returns at once, leaving the cache unblocked.
            try {
                outer.functions.unblockUser(id.id)
                return
            } catch (e: IsOfflineError) {
                Logger.debug(tag, "Cannot update block info from remote as the client is offline: $e")
                outer.db.environment.blockCache(outer.id).setAsBlocked(id.id)
                return
            } catch (e: DatabaseError) {
                Logger.error(tag, e)
            } catch (e: Exception) {
                Logger.error(tag, e)
            }

            // Other failures reach this point. The cache stays unblocked only when
            // setBlockedState returns true.
            if (!outer.setBlockedState(id)) {
                // Reached only when the re-read failed as well, e.g. a DatabaseError followed by a
                // failed hasBlocked read; the cache goes back to blocked. After a successful
                // re-read the cache already holds the stored state.
                outer.db.environment.blockCache(outer.id).setAsBlocked(id.id)
            }
        }
    }

    /**
     * An internal action that blocks the user with the given ID, the counterpart of
     * [UnblockUserAction]: the block cache is marked as blocked first and reverted the same way.
     */
    private class BlockUserAction(
        private val id: UserEntityID,
        private val outer: FirestoreAuthenticatedUser
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val tag = scope.LOG_TAG
            Logger.debug(tag, "User wants to block " + (id as? SocialUser)?.displayName + " (" + id.id + ")")
            // Unlike UnblockUserAction there is no separate DatabaseError branch; every
            // non-offline exception is logged and falls through to the re-read.
            outer.db.environment.blockCache(outer.id).setAsBlocked(id.id)
            try {
                outer.functions.blockUser(id.id)
                return
            } catch (e: IsOfflineError) {
                Logger.debug(tag, "Cannot update block info from remote as the client is offline: $e")
                outer.db.environment.blockCache(outer.id).setAsUnblocked(id.id)
                return
            } catch (e: Exception) {
                Logger.error(tag, e)
            }
            // Example: blockUser throws, the re-read finds the block stored, so setBlockedState
            // writes true and returns true; only when the re-read fails too is the cache set back
            // to unblocked.
            if (!outer.setBlockedState(id)) {
                outer.db.environment.blockCache(outer.id).setAsUnblocked(id.id)
            }
        }
    }

    /**
     * An internal action that unfollows a user.
     */
    private class UnfollowUserAction(
        private val outer: FirestoreAuthenticatedUser,
        private val user: SocialUser
    ) : suspend (CoroutineScope) -> Unit {
        /**
         * The server call comes first; if it throws, no feed change is emitted and the exception
         * goes to the scope that launched this action in unfollowUser.
         */
        override suspend fun invoke(scope: CoroutineScope) {
            outer.functions.unfollowUser(user.id)
            outer.db.environment.emitThatFollowingFeedHasChangedOnServer(outer.id, user.id)
        }
    }

    /**
     * An internal action that follows a user, the counterpart of [UnfollowUserAction].
     */
    private class FollowUserAction(
        private val outer: FirestoreAuthenticatedUser,
        private val user: SocialUser
    ) : suspend (CoroutineScope) -> Unit {
        /**
         * Same order as UnfollowUserAction: server call first, then the feed change for both ids.
         */
        override suspend fun invoke(scope: CoroutineScope) {
            outer.functions.followUser(user.id)
            outer.db.environment.emitThatFollowingFeedHasChangedOnServer(outer.id, user.id)
        }
    }

    /**
     * An internal action that removes a follower of this user: the follow documents of both sides
     * are deleted and both follow counts are counted again.
     */
    private class RemoveFollowerAction(
        private val id: UserEntityID,
        private val outer: FirestoreAuthenticatedUser
    ) : suspend (CoroutineScope) -> Unit {
        /**
         * Both deletes are awaited before the recounts, so the counts no longer include the
         * removed follow.
         */
        override suspend fun invoke(scope: CoroutineScope) {
            // mine is this user's follow document, theirs the follower's.
            val mine = FollowDocumentPath.documentReference(outer.id)
            val theirs = FollowDocumentPath.documentReference(id.id)
            mine.collection(FOLLOWED_BY).document(id.id).delete().await()
            theirs.collection(FOLLOWING).document(outer.id).delete().await()
            recount(mine, FOLLOWED_BY, TOTAL_FOLLOWERS)
            recount(theirs, FOLLOWING, TOTAL_FOLLOWING)
            // Records in the cache that the removed user no longer follows this user; the
            // follower's id comes first.
            outer.db.environment.followCache.makeUnfollowInCache(id.id, outer.id)
        }

        /**
         * Counts by reading every document of the subcollection and merges the count into the
         * field, keeping the document's other fields; e.g. 3 documents left in followedBy set
         * totalFollowers to 3.
         */
        private suspend fun recount(counts: DocumentReference, subcollection: String, field: String) {
            val n = counts.collection(subcollection).get().await().size()
            counts.set(mapOf(field to n), SetOptions.merge()).await()
        }
    }

    /**
     * An internal action that tells whether this user blocked the user [id]: the cached state, or
     * else the one read from the database, which is then cached.
     */
    private class FetchBlockStateAction(
        private val id: UserEntityID,
        private val outer: FirestoreAuthenticatedUser
    ) : suspend (CoroutineScope) -> Boolean {
        override suspend fun invoke(scope: CoroutineScope): Boolean {
            val cache = outer.db.environment.blockCache(outer.id)
            // A cached true or false returns without a read; only null, an unknown state, leads on
            // to the database.
            cache.isBlocked(id.id)?.let { return it }
            // The read happens before isBlockedOrFetch, and the lambda only hands over this
            // already read value.
            val blocked = outer.userReference.hasBlocked(UserResolvable(id.id))
            return cache.isBlockedOrFetch(id.id) { blocked }
        }
    }

    /** A user of one of this user's lists (followers, followed and blocked users). */
    private class ListedUserResolvable(
        private val user: UserResolvable,
        private val outer: FirestoreAuthenticatedUser
    ) : Resolvable<SocialUser> {
        /**
         * Loads the user anew through db by id instead of reusing the listed entry.
         */
        override suspend fun resolve(): SocialUser? = outer.db.getUserByID(user.id).resolve()

        override suspend fun toUri(): Uri? = null

        /**
         * Matching is delegated to the listed UserResolvable.
         */
        override fun resolvesTo(obj: Any): Boolean? = user.resolvesTo(obj)
    }

    class UserEntityResolvable(
        private val db: FirestoreDatabase,
        private val userId: String?,
    ) : ParcelableUserEntityResolvable<FirestoreAuthenticatedUser> {
        /**
         * Falls back to the current auth user's id when userId is null.
         */
        override val id: String
            get() = userId ?: AuthUser.getCurrentUser()?.id ?: ""

        /**
         * Builds a fresh wrapper, with an empty edit state, around the AuthUser that
         * UserMapper.fetchAuthUser loads for db.
         */
        override suspend fun resolve(): FirestoreAuthenticatedUser {
            val authUser = UserMapper.fetchAuthUser(db)
            return FirestoreAuthenticatedUser(authUser, this.db)
        }

        override suspend fun toUri(): Uri? = null

        /**
         * Writes db first and userId second; createFromParcel reads them in this order, so both
         * must change together.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            FirestoreDatabase.DatabaseParceler.write(this.db, dest, flags)
            dest.writeString(this.userId)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UserEntityResolvable> = UserEntityResolvableCreator()

            class UserEntityResolvableCreator : Parcelable.Creator<UserEntityResolvable> {
                override fun createFromParcel(parcel: Parcel): UserEntityResolvable {
                    return UserEntityResolvable(
                        FirestoreDatabase.DatabaseParceler.create(parcel),
                        parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<UserEntityResolvable?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Identified by userId and timestamp; resolve loads and converts the entry on demand.
     */
    class HistoryEntryResolvable(
        private val timestamp: Long,
        override val userId: String,
        private val db: FirestoreDatabase
    ) : ParcelableResolvable<OwnHistoryEntry>, HistoryEntryEntityId {

        /**
         * The body runs after the property initializers, so the preset entry is not reset by the
         * null initializer of resolvedEntry below.
         */
        constructor(resolved: DBHistoryEntry, db: FirestoreDatabase) : this(
            resolved.properties.timestamp, resolved.userId, db
        ) {
            resolvedEntry = resolved
        }

        /**
         * Not written to the Parcel, so a recreated instance reads the entry again on its first
         * resolve.
         */
        private var resolvedEntry: DBHistoryEntry? = null

        /**
         * Loads the entry once, keyed by unitPair(userId) and the timestamp as text, and keeps it;
         * if that load yields null, the next call tries again. The conversion runs on every call
         * and yields null when any step of it does.
         */
        override suspend fun resolve(): OwnHistoryEntry? {
            if (resolvedEntry == null) {
                resolvedEntry =
                    FirebaseHistoryEntryResolvable(unitPair(userId), timestamp.toString()).resolve()
            }
            return resolvedEntry?.asAppHistoryEntryByPersisting(db)?.toOwnHistoryEntry(db)
        }

        override fun resolvesTo(obj: Any): Boolean? = matchOther(obj)

        override suspend fun toUri(): Uri? = null

        override val timestampString: String
            get() = timestamp.toString()

        /**
         * The order timestamp, userId, db must match createFromParcel, which reads userId back
         * with !! because the field is non-null.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(timestamp)
            dest.writeString(userId)
            FirestoreDatabase.DatabaseParceler.write(db, dest, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<HistoryEntryResolvable> = HistoryEntryResolvableCreator()

            class HistoryEntryResolvableCreator : Parcelable.Creator<HistoryEntryResolvable> {
                override fun createFromParcel(parcel: Parcel): HistoryEntryResolvable {
                    return HistoryEntryResolvable(
                        parcel.readLong(),
                        parcel.readString()!!,
                        FirestoreDatabase.DatabaseParceler.create(parcel)
                    )
                }

                override fun newArray(size: Int): Array<HistoryEntryResolvable?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
