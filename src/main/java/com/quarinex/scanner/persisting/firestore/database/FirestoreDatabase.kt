/*
 * Implements the app's Database contract as an Android Service backed by Firestore queries and the
 * caches in FirestoreCaches. Feed, user and history lookups are turned into Firestore queries
 * wrapped in paginators, or into lazy parcelable resolvables that fetch only when resolve() is
 * called. Each resolvable carries the database through a Parcel as this service's binder, via
 * DatabaseParceler. A broadcast receiver tracks login, logout and logout-request actions, feeding
 * both the cache reset in handleUserChange and the signal flow behind currentLoggedinUserFlow.
 * Posting shows a temporary post through the post updater before the Firestore write and refreshes
 * the displayed lists after it.
 */
package com.quarinex.scanner.persisting.firestore.database

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import app.entity.wrapper.UserMapper
import app.feedback.FollowStatistic
import app.feedback.PostDraft
import app.feedback.PostType
import app.feedback.TimeFrame
import app.feedback.UsernameCheck
import app.resolvable2.ReceiverRegistry
import app.resolvable.EmptyResolvable
import app.user.AuthManager
import app.user.AuthUser
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.HistoryEntrySyncer
import com.quarinex.scanner.persisting.database.InvalidPost
import com.quarinex.scanner.persisting.database.LoginOnlyFeature
import com.quarinex.scanner.persisting.database.PostingWithoutAcceptingGuidelines
import com.quarinex.scanner.persisting.database.SocialFeed
import com.quarinex.scanner.persisting.database.SocialFeedAdminFunctions
import com.quarinex.scanner.persisting.database.entities.AuthenticatedSocialUser
import com.quarinex.scanner.persisting.database.entities.PostOrder
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.HistoryEntry
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.TopLevelPost
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.ParcelableUserEntityResolvable
import com.quarinex.scanner.persisting.firestore.database.PostUpdateNotifier.PostUpdate.AddComment
import com.quarinex.scanner.persisting.firestore.database.PostUpdateNotifier.PostUpdate.RefreshMe
import com.quarinex.scanner.persisting.firestore.database.PostUpdateNotifier.PostUpdate.RefreshSubcomments
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostProperties.Key
import com.quarinex.scanner.persisting.firestore.entityWrapper.asDatabaseUser
import com.quarinex.scanner.persisting.firestore.SimpleDay
import com.quarinex.scanner.persisting.firestore.PostDocumentPath
import com.quarinex.scanner.persisting.firestore.collectionReference
import com.quarinex.scanner.persisting.firestore.documentReference
import com.quarinex.scanner.persisting.firestore.unitPair
import com.quarinex.scanner.persisting.firestore.resolvable.DayResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.FirebaseHistoryEntryResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.PostEntityResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.UserAdminInfoResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.UserResolvable
import com.quarinex.scanner.persisting.firestore.extensions.followStatistic
import com.quarinex.scanner.utils.ImageDisplayState
import com.quarinex.scanner.utils.LocaleUtils
import com.quarinex.scanner.utils.LogTags
import com.quarinex.scanner.utils.Logger
import tasks.awaitTask
import java.util.Calendar
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.transformLatest
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

class FirestoreDatabase : Service(), Database {

    /**
     * When non-null, this takes precedence over AuthUser.getCurrentUser() in currentLoggedinUser.
     * handleUserChange sets it to an empty holder after a null user and back to null for a real
     * user, so that AuthUser is consulted again.
     */
    private var currentLoggedUserOverwrite: ImageDisplayState<AuthUser?>? = null
    /**
     * Runs as a field initializer, so the receiver is registered as soon as the service instance
     * is constructed. Every login, logout or logout-request broadcast is routed into
     * handleUserChange.
     */
    private val currentUserBroadcastReceiver = CurrentUserReceiver.registerUserBroadcastReceiver().apply {
        onUserChange = {
            handleUserChange(it)
        }
    }

    /**
     * Returned from onBind and written into parcels by DatabaseParceler, so that parcelled
     * resolvables in the same process get this exact instance back.
     */
    val binder = DatabaseBinder()

    // Environment related properties

    internal val environment = FirestoreCaches(this)

    /**
     * The caches are told about the change first; the overwrite is then replaced, never merged
     * with the previous one.
     */
    private fun handleUserChange(user: AuthUser?) {
        environment.onUserChange(user)
        currentLoggedUserOverwrite = if(user == null) ImageDisplayState.UserRightsHolderEmpty() else null
    }

    /**
     * Admin functions exist only when rightOfCurrentUser yields non-null rights; logged-out users
     * and users without rights get null.
     */
    override suspend fun adminFunctions(): SocialFeedAdminFunctions? {
        rightOfCurrentUser()?.let {
            return FirestoreSocialFeedAdmin(this, it)
        } ?: return null
    }

    /**
     * If an overwrite is present, its value decides alone: an empty value returns null without
     * falling back to AuthUser. Only when no overwrite is set is the platform's current user
     * mapped.
     */
    override fun currentLoggedinUser(): AuthenticatedSocialUser? {
        currentLoggedUserOverwrite?.let {
            val user = it.value() ?: return null
            return UserMapper.toAuthenticatedSocialUser(user, this)
        }
        val user = AuthUser.getCurrentUser() ?: return null
        return UserMapper.toAuthenticatedSocialUser(user, this)
    }

    /**
     * Emits the current logged in user at first and then again on every login or logout signal.
     * Signals without a logged in user are skipped.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun currentLoggedinUserFlow(): Flow<AuthenticatedSocialUser> {
        // The payload of each signal is ignored; every signal triggers a fresh
        // currentLoggedinUser() read, so the overwrite set by handleUserChange is honoured.
        // transformLatest then drops the null results.
        val updater = currentUserBroadcastReceiver.signalFlow()
        return updater
            .map { currentLoggedinUser() }
            .onStart { emit(currentLoggedinUser()) }
            .transformLatest { user ->
                if (user != null) emit(user)
            }
    }

    override fun fetchPosts(order: Array<PostOrder>, age: TimeFrame): Paginator<TopLevelPost> {
        // Top-level posts are those whose parent id is the empty string. Deleted and blocked posts
        // are filtered out, and the age label must be one of the labels the time frame accepts.
        val collectionRefrence = PostDocumentPath.collectionReference()
            .whereEqualTo(Key.PARENT_ID, "")
            .whereEqualTo(Key.DELETED, false)
            .whereEqualTo(Key.IS_BLOCKED, false)
            .whereIn(Key.AGE, age.suitableAgeLabel().map {
                it.asString()
            })
        // Ordering is applied after all equality and whereIn filters, and the query is wrapped
        // into a paginator over the cached database handle.
        return collectionRefrence.orderBy(order).asToplevelPostPaginator(environment.database)
    }

    /**
     * Turns the per-user update stream from the user updater into feed change events for that
     * user's followings.
     */
    fun followingHasChangeStream(userID: String): Flow<SocialFeed.Change> {
        return FollowingHasChangeFlow(
            environment.userUpdater.updateFlow(userID)
        )
    }

    override fun getTaskManager() = environment.storageTask

    /**
     * The id must have exactly two slash-separated parts, user then timestamp. For example,
     * "u1/42" gives user "u1" and timestamp "42", while "u1" or "a/b/c" split into 1 or 3 parts
     * and yield an EmptyResolvable.
     */
    override fun historyEntryByID(id: String): ParcelableResolvable<HistoryEntry> {
        val splits = id.split('/')
        if (splits.size != 2) return EmptyResolvable()
        val user = splits[0]
        val timestamp = splits[1]
        return HistoryEntryResolvable(user, timestamp, this)
    }

    /**
     * A lazy history-entry lookup; the db field is parcelled through DatabaseParceler, as a
     * binder, rather than field by field.
     */
    @Parcelize
    @TypeParceler<FirestoreDatabase, DatabaseParceler>()
    private class HistoryEntryResolvable(
        val user: String,
        val timestamp: String,
        val db: FirestoreDatabase
    ) : ParcelableResolvable<HistoryEntry> {
        // Returns null when the Firestore entry is missing; otherwise the entry is converted using
        // this database.
        override suspend fun resolve(): HistoryEntry? =
            FirebaseHistoryEntryResolvable(unitPair(user), timestamp).resolve()?.asDBHistoryEntry(db)

        // Resolvables created by this service have no URI form, so toUri always returns null here
        // and in the sibling classes.
        override suspend fun toUri(): Uri? = null
    }

    /**
     * Created once per service instance and bound to it.
     */
    override val historyEntrySyncer: HistoryEntrySyncer = FirestoreHistoryEntrySyncer(this)

    /**
     * A [Binder] of type [DatabaseBinder] that exposes this service.
     */
    inner class DatabaseBinder : Binder() {
        // Unwrapped by DatabaseParceler.create when a parcel is read back in the same process.
        val service: FirestoreDatabase
            get() = this@FirestoreDatabase
    }

    suspend fun manualUserUpdate(user: SocialUser) {
        environment.manualUserUpdate(user)
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    /**
     * Nothing is fetched here; the post is loaded each time resolve() is called.
     */
    override fun postByID(id: String): ParcelableResolvable<ConcretePost> {
        return PostByIdResolvable(id, this)
    }

    @Parcelize
    @TypeParceler<FirestoreDatabase, DatabaseParceler>()
    private class PostByIdResolvable(
        val id: String,
        val db: FirestoreDatabase
    ) : ParcelableResolvable<ConcretePost> {
        override suspend fun resolve(): ConcretePost? =
            PostEntityResolvable(id).resolve()?.asConcretePost(db.environment)

        override suspend fun toUri(): Uri? = null
    }

    /**
     * The primary lookup is the day entry for the given date in the device language; the fallback
     * is the previous calendar day. Adding -1 to DAY_OF_MONTH on the first of a month rolls back
     * into the previous month's last day.
     */
    override suspend fun postOfTheDay(date: Date): ParcelableResolvable<ConcretePost> {
        val deviceLanguage = LocaleUtils.getDeviceLanguage()
        val simpleDay = SimpleDay(date)

        val calendar = Calendar.getInstance().apply {
            time = date
            add(Calendar.DAY_OF_MONTH, -1)
        }
        val yesterday = SimpleDay(calendar)
        return PostWithFallbackResolvable(
            DayResolvable(simpleDay, deviceLanguage),
            DayResolvable(yesterday, deviceLanguage),
            this
        )
    }

    @Parcelize
    @TypeParceler<FirestoreDatabase, DatabaseParceler>()
    private class PostWithFallbackResolvable(
        val primary: DayResolvable,
        val fallback: DayResolvable,
        val db: FirestoreDatabase
    ) : ParcelableResolvable<ConcretePost> {
        // A two-step lookup: the day document supplies only a post id, and the post itself is
        // loaded by that id. A miss at either step yields null.
        private suspend fun resolvePost(resolvable: DayResolvable): ConcretePost? {
            val dayPost = resolvable.resolve() ?: return null
            return PostEntityResolvable(dayPost.properties.postID)
                .resolve()?.asConcretePost(db.environment)
        }

        // The fallback is queried only when the primary day yields no post, including when its day
        // entry exists but the referenced post does not.
        override suspend fun resolve(): ConcretePost? {
            resolvePost(primary)?.let { return it }
            return resolvePost(fallback)
        }

        override suspend fun toUri(): Uri? = null
    }

    /**
     * Unlike fetchPosts, there is no parent-id or age filter. Posts are matched by creator, must
     * be neither deleted nor blocked, and must have one of the given types.
     */
    fun postsOfUser(
        user: UserResolvable,
        order: Array<out PostOrder>,
        type: List<PostType>
    ): Paginator<ConcretePost> {
        return PostDocumentPath.collectionReference()
            .whereEqualTo(Key.CREATOR_ID, user.id)
            .whereEqualTo(Key.DELETED, false)
            .whereEqualTo(Key.IS_BLOCKED, false)
            .whereIn(Key.TYPE, type.map { it.asDBPostType().asString() })
            .orderBy(order)
            .asPostPaginator(environment.database)
    }


    /**
     * Returns the cached rights when a holder is already stored. A user without a Firebase account
     * caches an empty holder without any query. Otherwise the admin info is fetched and the rights
     * are derived from it.
     */
    suspend fun rightOfCurrentUser(): AdminRights? {
        val user = currentLoggedinUser() ?: return null
        environment.cachedLoggedinUserRights.get()?.let { return it.value() }
        if(!user.hasFirebaseAccount()) {
            val nullResolvable = ImageDisplayState.UserRightsHolderEmpty<AdminRights?>()
            environment.cachedLoggedinUserRights.compareAndSet(null, nullResolvable)
            return nullResolvable.value()
        }
        // A missing admin document or a missing rights list leaves rights null, and that null
        // result is cached as well.
        val result = UserAdminInfoResolvable(user.id).resolve()
        val rights = result?.properties?.rights?.let { AdminRights.fromAdminRightList(it) }
        val final = ImageDisplayState.create(rights)
        // If a concurrent call stored a holder first, that holder stays cached, but this call
        // still returns its own freshly computed value.
        environment.cachedLoggedinUserRights.compareAndSet(null, final) // set only if unset
        return final.value()
    }

    /**
     * The order matters: validation and the login and guidelines checks all throw before anything
     * is shown or written. Then the temporary post is shown, the document is written, and the
     * display is refreshed.
     */
    override suspend fun sendNewPost(postDraft: PostDraft): ParcelableResolvable<ConcretePost> {

        // toInvalidChoice yields a throwable for an invalid draft and null for a valid one.
        val invalidPostException = postDraft.validatePost()
        invalidPostException.toInvalidChoice()?.let {
            throw it
        }

        // Reads AuthUser directly, so the logout overwrite used by currentLoggedinUser is not
        // consulted here.
        val currentUser = AuthUser.getCurrentUser() ?: throw LoginOnlyFeature()
        if (currentUser.guidelinesAcceptedDate == null) {
            throw PostingWithoutAcceptingGuidelines
        }

        // One random id serves as both the document id and the temporary post's id, so the later
        // RefreshMe targets the same displayed item.
        val newPostID = UUID.randomUUID().toString()
        val userID = currentUser.id
        val temporaryPost = postDraft.toTemporaryPost(newPostID, userID, environment)
        if (temporaryPost != null) {
            // The empty postID addresses the top-level list, matching the empty PARENT_ID of
            // top-level posts in fetchPosts.
            environment.postUpdater.emitUpdate(
                AddComment(postID = "", addedPost = temporaryPost.asCompletePost())
            )
        } else {
            Logger.error(LogTags.tagOf(this), "Cannot create temporary post")
        }

        // If set() throws, the exception propagates after the finally block, and no resolvable is
        // returned.
        val postReference = PostDocumentPath.documentReference(newPostID)
        try {
            val map = postDraft.toDBProps(userID, environment)
            postReference.set(map).awaitTask()

            // After the write, the displayed post is refreshed without its temporary overwrites.
            // The top-level list is refreshed even if the write fails. Only then are the
            // temporary resources released.
            if (temporaryPost != null) {
                environment.postUpdater.emitUpdate(RefreshMe(temporaryPost.withoutTemporaryOverwrites()))
            }
        } finally {
            environment.postUpdater.emitUpdate(RefreshSubcomments(""))
            temporaryPost?.freeResources()
        }
        // The caller gets a lazy handle to the written document rather than the temporary post.
        return CreatedPostResolvable(newPostID, this)
    }

    @Parcelize
    @TypeParceler<FirestoreDatabase, DatabaseParceler>()
    private class CreatedPostResolvable(
        val id: String,
        val db: FirestoreDatabase
    ) : ParcelableResolvable<ConcretePost> {
        // Unlike the other resolvables, a missing post throws InvalidPost instead of returning
        // null, since the document was just written.
        override suspend fun resolve(): ConcretePost =
            PostEntityResolvable(id)
                .resolve()?.asConcretePost(db.environment)
                ?: throw InvalidPost(id)

        override suspend fun toUri(): Uri? = null
    }

    override fun topLevelPostChangeFlow(
        order: Array<PostOrder>,
        age: TimeFrame
    ): Flow<SocialFeed.Change> {
        // Changes come solely from the shared top-level update stream of the post updater.
        return TopLevelPostChangeFlow(environment.postUpdater.topLevelUpdateFlow())
    }

    fun updateFlowOfUser(userid: String): Flow<SocialUser?> {
        // Maps the user updater's stream for this id into nullable SocialUser values.
        return UserUpdateFlow(environment.userUpdater.updateFlow(userid))
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    fun updateFlowOfUserBlockages(currentUserID: String, userid: String): Flow<Boolean> {
        // Only the first logged-in user id is taken, so later logins or logouts never restart the
        // blockage stream.
        val loggedInUserIDs = currentLoggedinUserFlow()
            .map { it.id }
            .distinctUntilChanged()
            .take(1)
        // If that first id differs from currentUserID, the filter drops it and the returned flow
        // completes without emitting. For example, currentUserID "a" with logged-in user "b" emits
        // nothing.
        return loggedInUserIDs
            .map { it == currentUserID }
            .filter { it }
            .flatMapLatest {
                UserBlockageFlow(this, userid)
            }
    }

    @ExperimentalCoroutinesApi
    fun userFollowUpdateFlow(userID: String): Flow<FollowStatistic> {
        // Before live updates start, a cached statistic is emitted if one exists. Otherwise the
        // cache is refreshed: Updated emits the new statistic, while Invalidated emits its current
        // value only when one is present.
        return FollowStatisticUpdateFlow(environment.userUpdater.updateFlow(userID)).onStart {
            environment.followCache.statisticFromCache(userID)?.let {
                emit(it)
            } ?: when (val result = environment.followCache.updateFollowCacheAsync(userID) { UserResolvable(userID).followStatistic() }) {
                is FirestoreCaches.FollowCache.FollowCacheResult.Updated -> emit(result.result)
                is FirestoreCaches.FollowCache.FollowCacheResult.Invalidated -> result.currentValue?.let { emit(it) }
            }
        }
    }

    override suspend fun usernameAllowed(name: String): UsernameCheck = UserResolvable.usernameAllowed(name)
    suspend fun usernameAlreadyExists(name: String) = UserResolvable.checkIfUsernameExists(name)

    /**
     * Each name match is turned into a lazy resolvable by id, so the user is fetched again when
     * resolve() is called.
     */
    override suspend fun usersByName(name: String): List<ParcelableResolvable<SocialUser>> {
        return UserResolvable.userByName(name).map {
            getUserByID(it.id)
        }
    }

    /**
     * Returns a resolvable that exposes the id without fetching; the user is loaded on resolve().
     */
    override fun getUserByID(id: String): ParcelableUserEntityResolvable<SocialUser> {
        return UserByIdResolvable(id, this)
    }

    @Parcelize
    @TypeParceler<FirestoreDatabase, DatabaseParceler>()
    /**
     * The id is exposed without resolving, as the user-entity resolvable contract requires.
     */
    private class UserByIdResolvable(
        override val id: String,
        val db: FirestoreDatabase
    ) : ParcelableUserEntityResolvable<SocialUser> {
        override suspend fun resolve(): SocialUser? =
            UserResolvable(id).resolve()?.asDatabaseUser(db)

        override suspend fun toUri(): Uri? = null
    }

    /**
     * Bridges login-related broadcasts into a callback and a shared flow. The callback is set
     * right after construction in the service's field initializer.
     */
    private class CurrentUserReceiver(
        var onUserChange: ((AuthUser?) -> Unit)? = null
    ) : BroadcastReceiver() {

        /**
         * Buffered, so that signals can be emitted without suspending.
         */
        val signalizer = MutableSharedFlow<AuthUser?>(0, 64)
        /**
         * With zero replay, signals sent while no collector is subscribed are not kept; collectors
         * see only later signals.
         */
        fun signalFlow(): SharedFlow<AuthUser?> = signalizer.asSharedFlow()

        companion object {

            /**
             * Creates a receiver and registers it for the login/logout and the logout request actions
             * via [ReceiverRegistry.register].
             */
            fun registerUserBroadcastReceiver(): CurrentUserReceiver {
                // Both actions are handled by the same receiver; onReceive tells them apart by the
                // intent action.
                val receiver = CurrentUserReceiver()
                val intentFilter = IntentFilter()
                intentFilter.addAction(AuthManager.UserActionNames.loggedInOrOutAction())
                intentFilter.addAction(AuthManager.UserActionNames.logoutRequestAction())
                ReceiverRegistry.register(receiver, intentFilter, false)
                return receiver
            }
        }

        /**
         * Broadcasts with any other action, or a null intent, are ignored.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            val intentAction = intent?.action
            if (intentAction == AuthManager.UserActionNames.loggedInOrOutAction()) {
                Logger.info(
                    LogTags.tagOf(this), "emitting updates for current user in" +
                            " FirestoreDatabase because user logged in or out")
                // tryEmit never suspends. With the 64-slot buffer full for a slow collector, it
                // returns false and the signal is not delivered.
                GlobalScope.launch {
                    signalizer.tryEmit(AuthUser.getCurrentUser())
                }
                // The callback reads the current user again instead of reusing the value passed to
                // the flow.
                onUserChange?.invoke(AuthUser.getCurrentUser())
            } else if (intentAction == AuthManager.UserActionNames.logoutRequestAction()) {
                Logger.info(
                    LogTags.tagOf(this), "emitting updates for current user" +
                            " in FirestoreDatabase because user just wanted to logout")
                // On a logout request, no current user is signalled.
                GlobalScope.launch {
                    signalizer.tryEmit(null)
                }
                // A null user makes handleUserChange install the empty overwrite, so
                // currentLoggedinUser stops consulting AuthUser until a later login signal.
                onUserChange?.invoke(null)
            }
        }
    }

    object DatabaseParceler : Parceler<FirestoreDatabase> {

        /**
         * In the same process, the strong binder read back is this service's own DatabaseBinder.
         * Otherwise it is not a DatabaseBinder, and the app-wide database is cast to
         * FirestoreDatabase instead.
         */
        override fun create(parcel: Parcel): FirestoreDatabase {
            val binder = parcel.readStrongBinder()
            if (binder is FirestoreDatabase.DatabaseBinder) {
                return binder.service
            }
            return MainApp.instance.database as FirestoreDatabase
        }

        /**
         * The member function and the extension below would compile to the same JVM signature, so
         * the member gets a distinct JVM name and simply delegates.
         */
        @JvmName("writeDatabase")
        fun write(db: FirestoreDatabase, parcel: Parcel, flags: Int) = db.write(parcel, flags)

        override fun FirestoreDatabase.write(parcel: Parcel, flags: Int) {
            // Only the binder is written; create() turns it back into a service instance.
            parcel.writeStrongBinder(binder)
        }
    }
}
