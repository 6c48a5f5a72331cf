/*
 * Holds what the post-of-the-day view shows and builds the flows that move it from loading to a
 * final state. observeOrNoPost emits a single NO_POST_AVAILABLE state when there is no post;
 * otherwise it forwards observeWithLoading. That flow emits LOADING, resolves the preview image,
 * then emits POST_AVAILABLE. The preview comes from the post's own image or its cropped scan
 * image, depending on the post subtype.
 */
package com.quarinex.scanner.gui.socialfeed.post

import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.TopLevelPost
import android.graphics.Bitmap
import com.quarinex.scanner.persisting.database.entities.CompletePost
import com.quarinex.scanner.persisting.database.entities.HistoryEntryPost
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.utils.CoroutineScopeHolder
import com.quarinex.scanner.utils.ImageResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

data class PostOfTheDayState(
    val post: TopLevelPost?,
    val postImage: CoroutineScopeHolder<ImageResult?>?,
    val postOwner: SocialUser?,
    val loadingState: LoadingState
) {

    enum class LoadingState {
        LOADING,
        POST_AVAILABLE,
        NO_POST_AVAILABLE,
    }

    /**
     * Has at most one element, the image holder's error; it is empty when there is no holder or no
     * error.
     */
    val errorMessages: List<Throwable>
        get() = postImage?.error()?.let { listOf(it) } ?: listOf()

    val isLoading get() = loadingState == LoadingState.LOADING

    // Returns null while the image is still being processed.
    private suspend fun loadPreviewImage() =
        if (postImage?.isProcessing() == true) null
        else
            post?.let {
                // If the post has no preview image, or resolving it yields null, the elvis branch
                // stores Success(null), so the image counts as finished and empty.
                post.previewImage()?.let { postImage ->
                    ImageResult.resolveImageOrFailure(postImage)?.let {
                        copy(postImage = it)
                    }
                } ?: copy(postImage = CoroutineScopeHolder.Success(null))
            } ?: copy(postImage = CoroutineScopeHolder.Success(null))

    /**
     * Retries only after a transient error; null otherwise, so callers keep their current state.
     */
    suspend fun loadPreviewImageIfNeeded() =
        if (postImage?.isTransientError() == true) loadPreviewImage() else null

    fun stateFlow(): Flow<PostOfTheDayState> = flowOf()

    /** The image that stands for the post: its own, or the one of the scan it shares. */
    private fun TopLevelPost.previewImage(): ParcelableResolvable<Bitmap?>? = when (this) {
        is CompletePost -> image
        is HistoryEntryPost -> croppedImage()
        else -> null
    }

    companion object {
        fun observeWithLoading(
            post: TopLevelPost,
            user: SocialUser?
        ) = flow {
            var state = PostOfTheDayState(
                post = post,
                postImage = null,
                postOwner = user,
                loadingState = LoadingState.LOADING
            )
            emit(state)
            // The elvis keeps the LOADING state's fields when no new state is returned.
            state = state.loadPreviewImage() ?: state
            // POST_AVAILABLE is emitted even when the image failed; the failure is reported
            // through errorMessages.
            emit(state.copy(loadingState = LoadingState.POST_AVAILABLE))
        }
        fun observeOrNoPost(
            post: TopLevelPost?,
            user: SocialUser?
        ) = flow {
            if (post != null) {
                // Forwards both the LOADING state and the final state.
                emitAll(observeWithLoading(post, user))
            } else {
                emit(
                    PostOfTheDayState(
                        post = null,
                        postImage = null,
                        postOwner = user,
                        loadingState = LoadingState.NO_POST_AVAILABLE
                    )
                )
            }
        }
    }
}
