package com.quarinex.scanner.gui.socialfeed.post

import android.content.Context
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.TopLevelPost
import com.quarinex.scanner.utils.LikeState
import config.AppConstants
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * State of a top-level post together with whether the current user has liked it.
 */
data class TopLevelPostState(
    val postState: PostAuthorHolder?,
    val isLikedFromCurrentUser: LikeState<Boolean>? = null
) {

    /** The top-level post itself. */
    val topLevelPost: TopLevelPost?
        get() = postState?.post as TopLevelPost?

    /** The entries of the post state followed by the error of the like state, if any. */
    val entries: List<Any>
        get() = (postState?.entries ?: emptyList()) +
                listOfNotNull(isLikedFromCurrentUser?.exceptionOrNull())

    /** True if there is no post state, else the readiness of the post state. */
    val isReady: Boolean
        get() = postState?.isReady ?: true

    /** The post with what is shown of its author. */
    val authorHolder: PostAuthorHolder? get() = postState

    /** Whether the current user likes the post; null while unknown. */
    val liked: LikeState<Boolean>? get() = isLikedFromCurrentUser

    /** The post; a state is only handed out once its post is there. */
    val post: TopLevelPost get() = topLevelPost ?: throw IllegalStateException("The state has no post yet")

    /** The errors that loading the state ended with. */
    val errors: List<Throwable> get() = entries.filterIsInstance<Throwable>()

    /** Whether the author is loaded and, with a signed-in user, the like state is known. */
    val isComplete: Boolean
        get() = postState != null && isReady && (postState.currentUser == null || isLikedFromCurrentUser != null)

    val isLoading: Boolean get() = !isComplete

    /** This state again each time the post (as [extractPost] takes it from its update) or its like state changes. */
    fun observe(extractPost: (ConcretePost) -> TopLevelPost?): Flow<TopLevelPostState> =
        likedFromFlow { holder -> holder.post.updateFlow().map(extractPost) }

    /** See [reloadFor]. */
    suspend fun refresh(context: Context?): TopLevelPostState? = reloadFor(context)

    /** See [reloadFor]. */
    suspend fun resolve(context: Context?): TopLevelPostState? = reloadFor(context)

    /**
     * Loads the like state if it has no value yet and the current user is known, else returns null.
     */
    private suspend fun loadLikedFromIfNeeded(): TopLevelPostState? {
        // Loads only when there is no liked value yet (no state, a failure, or a null value) and a
        // current user exists; otherwise returns null so callers keep their state.
        if (isLikedFromCurrentUser?.valueOrNull() == null &&
            postState?.currentUser != null
        ) return fetchLikedFromCurrentUser()
        return null
    }

    /**
     * One-shot load of the like state for the current user, limited to the maximum download time.
     */
    suspend fun fetchLikedFromCurrentUser(): TopLevelPostState {
        val currentUser = postState?.currentUser
        val topLevelPost = topLevelPost
        // Without a user or a post the like state is cleared rather than left from an earlier
        // user.
        if (currentUser == null || topLevelPost == null) return copy(isLikedFromCurrentUser = null)
        val newLikeState = try {
            LikeState.Liked(
                withTimeout(AppConstants.MAX_DOWNLOAD_TIME_IN_MS.toLong()) {
                    topLevelPost.isLikedFrom(currentUser.id)
                }
            )
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // A timeout also ends up here as a Failure, since TimeoutCancellationException is a
            // Throwable.
            LikeState.Failure(e)
        }
        return copy(isLikedFromCurrentUser = newLikeState)
    }

    /**
     * Reloads the post state and, if the like state is a transient error, the like state too.
     * Returns null if nothing was reloaded.
     */
    suspend fun reloadFor(context: Context?): TopLevelPostState? {
        var result: TopLevelPostState? = null
        val reloadedPostState = postState?.reload(context)
        if (reloadedPostState != null) {
            result = copy(postState = reloadedPostState)
        }
        // The like state is fetched again only after a transient error; otherwise the result is
        // just the reloaded post state, which may be null.
        if (isLikedFromCurrentUser?.isTransientError() != true) return result
        // Builds on the reloaded state when there is one, so the new post state is kept alongside
        // the new like state.
        return (result ?: this).loadLikedFromIfNeeded() ?: result
    }

    /**
     * Flow of this state, updated on every post state emitted for [selector]. The like state is
     * queried again only when the user or the post changed, and then followed live.
     */
    fun likedFromFlow(selector: (PostAuthorHolder) -> Flow<*>?): Flow<TopLevelPostState> = channelFlow {
        var lastQueriedAuthorId: String? = null
        var lastQueriedPost: TopLevelPost? = null
        var currentState = this@TopLevelPostState
        var likedJob: Job? = null   // currently running inner like collector
        // With no post state, or no updates flow for the selector, this flow emits nothing.
        postState?.updates(selector)?.onEach { reloadedPostState ->
            currentState = currentState.copy(postState = reloadedPostState)
            // The post state is sent before the like query, so it shows without waiting up to the
            // timeout.
            send(currentState)

            val currentAuthorId = currentState.postState?.currentUser?.id
            // Compared with equals, so an equal post with the same user does not trigger a new
            // query.
            if (lastQueriedAuthorId != currentAuthorId ||
                lastQueriedPost != currentState.topLevelPost
            ) {
                lastQueriedAuthorId = currentAuthorId
                lastQueriedPost = currentState.topLevelPost
                // cancel before re-subscribing, else the old inner collector could still emit a stale like state
                likedJob?.cancel()
                likedJob = null

                val authorId = currentAuthorId
                val topPost = currentState.topLevelPost
                // Without a user or post the previous like state stays in currentState.
                if (authorId != null && topPost != null) {
                    // 1) one-shot query of the like state
                    val likeQueryState: LikeState<Boolean>? = try {
                        LikeState.Liked(
                            withTimeout(AppConstants.MAX_DOWNLOAD_TIME_IN_MS.toLong()) {
                                topPost.isLikedFrom(authorId)
                            }
                        )
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        LikeState.Failure(e)
                    }
                    currentState = currentState.copy(isLikedFromCurrentUser = likeQueryState)
                    // The one-shot result gives a value before the live flow first emits.
                    send(currentState)

                    // 2) ongoing flow of the like state
                    likedJob = topPost.isLikedFromFlow(authorId)
                        .onEach { liked ->
                            currentState =
                                currentState.copy(isLikedFromCurrentUser = LikeState.Liked(liked))
                            send(currentState)
                        }
                        .catch { e ->
                            currentState =
                                currentState.copy(isLikedFromCurrentUser = LikeState.Failure(e))
                            send(currentState)
                        }
                        .launchIn(this)
                }
            }
        }?.launchIn(this)
    }

    companion object {
        /** See [postStateFlow]. */
        suspend fun createStateFlow(post: TopLevelPost, author: SocialUser, database: Database, context: Context?) =
            postStateFlow(post, author, database, context)

        /** See [postStateFlow]. */
        suspend fun createFlow(post: TopLevelPost, author: SocialUser, database: Database, context: Context?) =
            postStateFlow(post, author, database, context)

        /**
         * Flow of the state of the given post, with the like state loaded once it can be.
         */
        suspend fun postStateFlow(
            topLevelPost: TopLevelPost,
            author: SocialUser,
            database: Database,
            context: Context?
        ): Flow<TopLevelPostState> = flow {
            var state = TopLevelPostState(postState = null)

            // Each like load runs inside collect, so the next post state waits until it finishes
            // or times out.
            PostAuthorHolder.flowFor(topLevelPost, author, database, context).collect { loadedPostState ->
                state = state.copy(postState = loadedPostState)
                emit(state)
                // also emit the like state once it can be loaded
                state.loadLikedFromIfNeeded()?.let {
                    state = it
                    emit(state)
                }
            }
        }
    }
}
