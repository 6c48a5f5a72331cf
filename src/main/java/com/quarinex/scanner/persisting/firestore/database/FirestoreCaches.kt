/*
 * Keeps in-memory caches for the Firestore layer: post images, follow statistics per user, block
 * status for the logged-in user, and that user's admin rights. Follow and block changes go into
 * the maps first and are then announced through the shared UserUpdater, so listeners hear only of
 * changes the cache accepted. FollowCache tags each entry with a generation counter that rises on
 * every write. This lets a slow database read notice that the entry changed meanwhile and reject
 * its result. The block cache belongs to one logged-in user ID and is replaced when that user
 * changes.
 */
package com.quarinex.scanner.persisting.firestore.database

import android.graphics.Bitmap
import app.feedback.FollowStatistic
import app.user.AuthUser
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.utils.ImageDisplayState
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.sync.Mutex

class FirestoreCaches(val database: FirestoreDatabase) {

    private var _blockCache: BlockCache? = null

    /**
     * Reuses the stored BlockCache only when it belongs to currentUserID. Otherwise it builds an
     * empty one and stores it, so entries from a previous user are never returned.
     */
    fun blockCache(currentUserID: String): BlockCache {
        val current = _blockCache
        return if (current != null && current.loggedInUserID == currentUserID) {
            current
        } else {
            BlockCache(userUpdater, currentUserID).also {
                _blockCache = it
            }
        }
    }

    val historyEntryImageCache = PostImageCache()
    val postUpdater = PostUpdateNotifier()
    val userUpdater = UserUpdater()
    val followCache = FollowCache(userUpdater)
    val storageTask: DownAndUploadTaskManager = StorageTaskManager()
    /**
     * Stays null until something stores the rights. onUserChange resets it to null, so rights
     * loaded for one user are not served to the next.
     */
    var cachedLoggedinUserRights = AtomicReference<ImageDisplayState<AdminRights?>?>(null)

    suspend fun emitThatFollowingFeedHasChangedOnServer(userID: String, followedUserID: String) {
        userUpdater.emitUpdate(UserUpdater.UpdateKind.FollowingFeedChanged(userID, followedUserID))
    }

    suspend fun manualUserUpdate(user: SocialUser) {
        userUpdater.emitUpdate(UserUpdater.UpdateKind.UserChanged(user))
    }

    /**
     * Maps a post ID to its image Resolvable. A second association for the same post replaces the
     * first.
     */
    class PostImageCache {
        private val cache = ConcurrentHashMap<String, Resolvable<Bitmap>>()

        fun associateImageWithPost(postID: String, resolvable: Resolvable<Bitmap>) {
            cache[postID] = resolvable
        }

        fun imageForPost(postID: String): Resolvable<Bitmap>? {
            return cache[postID]
        }
    }

    class FollowCache(val userUpdater: UserUpdater) {
        /**
         * The Int counts generations: a user's first stored entry has generation 0, and each later
         * write raises it by one.
         */
        val cache = ConcurrentHashMap<String, Pair<FollowStatistic, Int /* = GenerationID*/>>()
        val cacheMutex = Mutex()

        private suspend fun <K, V> ConcurrentHashMap<K, V>.computeIfPresentWithFallback(
            key: K,
            function: (K, V) -> V?
        ): V? {
            // computeIfPresent runs the function atomically for that key and does nothing when the
            // key is absent.
            return this.computeIfPresent(key) { k, v -> function(k, v) }
        }

        private suspend fun <K, V> ConcurrentHashMap<K, V>.computeWithFallback(
            key: K,
            function: (K, V?) -> V?
        ): V? {
            return this.compute(key) { k, v -> function(k, v) }
        }

        /**
         * Changes userID's following count and followedUserID's followers count by delta. Only
         * users already in the cache are touched; absent users stay absent and get no event.
         * Example: with delta 1 and userID cached as (followers 5, following 3, generation 2), the
         * entry becomes (5, 4, generation 3). Each key is updated atomically, but the two updates
         * do not form one step.
         */
        private suspend fun makeFollowInCacheWithNr(userID: String, followedUserID: String, delta: Int) {
            val newFollowStatistic1: Pair<FollowStatistic, Int>? = cache.computeIfPresentWithFallback(userID) { _, storedCache ->
                val newFollowStatistic = FollowStatistic(storedCache.first.followers, storedCache.first.following + delta)
                Pair(newFollowStatistic, storedCache.second + 1)
            }
            val newFollowStatistic2: Pair<FollowStatistic, Int>? = cache.computeIfPresentWithFallback(followedUserID) { _, storedCache ->
                val newFollowStatistic = FollowStatistic(storedCache.first.followers + delta, storedCache.first.following)
                Pair(newFollowStatistic, storedCache.second + 1)
            }
            newFollowStatistic1?.let {
                userUpdater.emitUpdate(UserUpdater.UpdateKind.FollowStatisticChanged(userID, it.first))
            }
            newFollowStatistic2?.let {
                userUpdater.emitUpdate(UserUpdater.UpdateKind.FollowStatisticChanged(followedUserID, it.first))
            }
        }

        suspend fun makeFollowInCache(userID: String, followedUserID: String) {
            makeFollowInCacheWithNr(userID, followedUserID, 1)
        }

        suspend fun makeUnfollowInCache(userID: String, followedUserID: String) {
            makeFollowInCacheWithNr(userID, followedUserID, -1)
        }

        fun statisticFromCache(userID: String): FollowStatistic? {
            return cache[userID]?.first
        }

        suspend fun updateFollowCache(userID: String, statistic: FollowStatistic) {
            cache.computeWithFallback(userID) { _, storedCache ->
                val newGenerationID = if (storedCache != null) storedCache.second + 1 else 0
                Pair(statistic, newGenerationID)
            }
            userUpdater.emitUpdate(UserUpdater.UpdateKind.FollowStatisticChanged(userID, statistic))
        }

        /**
         * Updates the follow cache asynchronously.
         *
         * @param userID The ID of the user whose follow cache is being updated.
         * @param awaitDbValue Lambda function that returns the new follow statistic,
         *                    potentially by fetching from DB.
         * @return Updated with the stored statistic, or Invalidated if the cache
         *         entry changed while the value was fetched.
         */
        suspend fun updateFollowCacheAsync(
            userID: String,
            awaitDbValue: suspend () -> FollowStatistic
        ): FollowCacheResult {
            // Generation before the fetch; null means the user had no entry.
            val startNr = cache[userID]?.second

            val result = awaitDbValue()

            // the cache may have changed while the value was fetched, so only store it if the generation is unchanged
            var current: FollowStatistic? = null
            var stored = false
            // The value is stored only if the generation is the same as before the fetch. Example:
            // startNr is 2, and while the fetch runs makeFollowInCache raises it to 3. Since 3
            // does not equal 2, the entry is kept and the result rejected. If there was no entry
            // before or after, both are null, so the result is stored with generation 0.
            val newCacheEntry = cache.computeWithFallback(userID) { _, cacheEntry ->
                val currentNr = cacheEntry?.second
                current = cacheEntry?.first
                if (currentNr == startNr) {
                    val newGenerationID = if (currentNr != null) currentNr + 1 else 0
                    stored = true
                    Pair(result, newGenerationID)
                } else {
                    cacheEntry
                }
            }
            if (!stored || newCacheEntry == null) {
                return FollowCacheResult.Invalidated(current, result)
            } else {
                userUpdater.emitUpdate(UserUpdater.UpdateKind.FollowStatisticChanged(userID, newCacheEntry.first))
                return FollowCacheResult.Updated(newCacheEntry.first)
            }
        }

        /**
         * Updated carries the value now in the cache. Invalidated carries the value the cache held
         * during the check and the fetched value that was dropped.
         */
        sealed class FollowCacheResult {
            data class Updated(val result: FollowStatistic) : FollowCacheResult()
            data class Invalidated(
                val currentValue: FollowStatistic?,
                val rejectedValue: FollowStatistic
            ) : FollowCacheResult()
        }
    }

    class BlockCache(val userUpdater: UserUpdater, val loggedInUserID: String) {
        val cache = ConcurrentHashMap<String, Boolean>()

        fun isBlocked(userID: String): Boolean? {
            return cache[userID]
        }

        /**
         * Only a missing entry triggers fetchF, and its result is stored. No block event is
         * emitted for a fetched value.
         */
        fun isBlockedOrFetch(userID: String, fetchF: () -> Boolean): Boolean {
            return cache.getOrPut(userID) {
                fetchF()
            }
        }

        suspend fun setAsBlocked(userID: String, blocked: Boolean = true) {
            // The logged-in user can never be marked as blocked or unblocked in their own cache.
            if (userID == loggedInUserID) {
                return
            }
            // Acts only when the cache holds the opposite value. A user not yet cached (null) is
            // neither stored nor announced, and repeating the same status emits nothing. Example:
            // the cache holds false, so setAsBlocked stores true and emits an event.
            if (cache[userID] == !blocked) {
                cache[userID] = blocked
                userUpdater.emitUpdate(
                    UserUpdater.UpdateKind.BlockStatusChanged(loggedInUserID, userID, blocked)
                )
            }
        }

        suspend fun setAsUnblocked(userID: String) {
            setAsBlocked(userID, false)
        }
    }

    /**
     * The block cache is kept when the IDs match, and when both are null. Logging out (user null)
     * drops the cache to null, and a different user gets a fresh, empty cache. The cached rights
     * are cleared in every case.
     */
    internal fun onUserChange(user: AuthUser?) {
        _blockCache = if (_blockCache?.loggedInUserID == user?.id) {
            _blockCache
        } else {
            user?.let {
                BlockCache(userUpdater, it.id)
            }
        }
        cachedLoggedinUserRights.set(null)
    }
}
