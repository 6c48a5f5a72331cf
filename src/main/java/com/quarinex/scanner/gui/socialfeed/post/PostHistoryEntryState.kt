/*
 * Builds the UI state for a feed post that points to a history entry. It combines the top-level
 * post state with a separately loaded history entry, that entry's cropped image and a breed state
 * derived from the entry. No step changes the state in place; each returns a new copy, so callers
 * must keep the returned value. createStateFlow sets the order: after each top-level update it
 * emits, then loads the entry, then the image, emitting after each step. resolve retries only the
 * parts that report a transient error, and observe wraps later top-level updates in copies of one
 * fixed state.
 */
package com.quarinex.scanner.gui.socialfeed.post

import android.content.Context
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.HistoryEntry
import com.quarinex.scanner.persisting.database.entities.HistoryEntryPost
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.utils.CoroutineScopeHolder
import com.quarinex.scanner.utils.ImageDisplayState
import com.quarinex.scanner.utils.ImageResult
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.tagOf
import config.AppConstants
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.TimeoutCancellationException
import kotlin.coroutines.cancellation.CancellationException

data class PostHistoryEntryState(
    val topLevelPostState: TopLevelPostState?,
    val resolvedHistoryEntry: CoroutineScopeHolder<HistoryEntry>?,
    val resolvedHistoryImage: CoroutineScopeHolder<ImageDisplayState<ImageResult>>?,
    val breedState: BreedState? = null
) {

    /**
     * Upstream errors come first, then the entry error, then the image error; a missing holder
     * adds nothing.
     */
    val errors: List<Throwable>
        get() {
            val upstreamErrors = topLevelPostState?.errors.orEmpty()
            val historyErrors = listOfNotNull(resolvedHistoryEntry?.error, resolvedHistoryImage?.error)
            return upstreamErrors + historyErrors
        }

    /**
     * Null without a top-level state. In isLoading the elvis binds tighter than ||, so the state
     * counts as loading when the top-level state is absent or loading, or when no entry load has
     * been attempted yet.
     */
    val post: HistoryEntryPost? get() = topLevelPostState?.post as HistoryEntryPost?
    val isLoading get() = topLevelPostState?.isLoading ?: true || resolvedHistoryEntry == null

    /** Attempts to load the full [HistoryEntry] and returns the state with the
     * result or null if the [HistoryEntry] is already loading or there is no post. */
    private suspend fun loadHistoryEntryState(): PostHistoryEntryState? {
        // Returning null while a load is in flight lets callers keep the current state and skip
        // emitting.
        if (resolvedHistoryEntry?.isLoading == true) return null
        val post = post ?: return null
        val newResolved: CoroutineScopeHolder<HistoryEntry> = try {
            CoroutineScopeHolder.Success(
                withTimeout(AppConstants.MAX_DOWNLOAD_TIME_IN_MS.toLong()) {
                    post.historyEntry.resolve() ?: throw DocumentNotFoundException("The history entry does not exist")
                }
            )
        } catch (e: CancellationException) {
            // Only a timeout is turned into a Failure; any other cancellation is rethrown so the
            // coroutine's cancellation still propagates.
            if (e !is TimeoutCancellationException) throw e
            CoroutineScopeHolder.Failure(e)
        } catch (e: Throwable) {
            CoroutineScopeHolder.Failure(e)
        }
        // breedState is rebuilt from the result, so a failed load sets it to null even if a breed
        // was known before.
        val newState = this.copy(
            resolvedHistoryEntry = newResolved,
            breedState = newResolved.value?.let { BreedState.fromHistoryEntry(it) }
        )
        newResolved.error?.let {
            Logger.error(tagOf(this), "Cannot fetch history entry $it")
            Logger.logException(it)
        }
        return newState
    }

    /**
     * Triggers the resolving of the history image and updates the [PostHistoryEntryState] accordingly.
     * Returns the new state or null if the image is already loading.
     */
    suspend fun resolveHistoryImage(): PostHistoryEntryState? {
        if (resolvedHistoryImage?.isLoading == true) return null
        // Without a post the state is returned unchanged rather than null, so createStateFlow
        // emits it once more.
        val post = this.post ?: return this
        // A post with no cropped image gets an empty-rights display state at once, without any
        // image download.
        val imageResolvable = post.croppedImage()
            ?: return copy(resolvedHistoryImage = CoroutineScopeHolder.Success(ImageDisplayState.UserRightsHolderEmpty()))

        val imageResult = ImageResult.resolveImageWithTimeout(imageResolvable)
        // A success is mapped into a display state, while a failure keeps its original exception.
        val imageState: CoroutineScopeHolder<ImageDisplayState<ImageResult>> = when (imageResult) {
            is CoroutineScopeHolder.Success ->
                CoroutineScopeHolder.Success(ImageDisplayState.fromImageResult(imageResult.result))
            is CoroutineScopeHolder.Failure ->
                CoroutineScopeHolder.Failure(imageResult.exception)
        }
        return copy(resolvedHistoryImage = imageState)
    }

    /**
     * Triggers the resolving of the [PostHistoryEntryState] and updates the state accordingly.
     */
    suspend fun resolve(context: Context): PostHistoryEntryState? {
        // A null newState means nothing has changed yet. Each later check reads newState ?: this,
        // so it builds on the newest state.
        var newState = topLevelPostState?.resolve(context)?.let { copy(topLevelPostState = it) }
        if ((newState ?: this).resolvedHistoryEntry?.isTransientError == true) {
            // Reloading the entry also resolves the image again, because the image belongs to that
            // entry.
            newState = (newState ?: this).loadHistoryEntryState()?.resolveHistoryImage()
        }
        // The image is retried on its own when only the image failed transiently.
        if ((newState ?: this).resolvedHistoryImage?.isTransientError == true) {
            return (newState ?: this).resolveHistoryImage()
        }
        return newState
    }

    /**
     * Returns null without a top-level state. The history fields in each emitted state stay as
     * they were when observe was called.
     */
    suspend fun observe() =
        topLevelPostState?.observe(extractPost = { it.historyEntryPost })?.let { flow ->
            PostStateFlow(flow, this)
        }

    class PostStateFlow(private val flow: Flow<TopLevelPostState>, private val state: PostHistoryEntryState) :
        Flow<PostHistoryEntryState> {

        override suspend fun collect(collector: FlowCollector<PostHistoryEntryState>) {
            flow.collect(PostStateFlowCollector(collector, state))
        }

        private class PostStateFlowCollector(
            private val collector: FlowCollector<PostHistoryEntryState>,
            private val state: PostHistoryEntryState
        ) : FlowCollector<TopLevelPostState> {

            override suspend fun emit(value: TopLevelPostState) {
                collector.emit(state.copy(topLevelPostState = value))
            }
        }
    }

    companion object {

        /**
         * Creates a [Flow] of [PostHistoryEntryState]s that emits the post state as soon as it is available
         * and emits other states as they are resolved.
         */
        suspend fun createStateFlow(
            post: HistoryEntryPost,
            user: SocialUser,
            database: Database,
            context: Context
        ): Flow<PostHistoryEntryState> =
            flow {
                // All parts start as null, so the first emitted state counts as loading.
                var currentState = PostHistoryEntryState(null, null, null)
                TopLevelPostState.createFlow(post, user, database, context).collect {
                    currentState = currentState.copy(topLevelPostState = it)
                    emit(currentState)

                    // Each top-level update reloads the entry and the image. A null result means a
                    // load is already running, so nothing is emitted.
                    currentState.loadHistoryEntryState()?.also {
                        emit(it)
                        currentState = it
                    }
                    currentState.resolveHistoryImage()?.also {
                        emit(it)
                        currentState = it
                    }
                }
            }
    }
}
