package com.quarinex.scanner.gui.socialfeed.post

import android.content.Context
import app.feedback.breedByKey
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.CompletePost
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.utils.CoroutineScopeHolder
import com.quarinex.scanner.utils.ValueOrError
import com.quarinex.scanner.utils.ImageDisplayState
import com.quarinex.scanner.utils.ImageResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * The state of a post with its associated data: the top-level post state, the resolved post image and the
 * breed information.
 */
data class PostCompleteState(
    val topLevelState: TopLevelPostState?,
    val resolvedPostImage: ValueOrError<ImageDisplayState<ImageResult>>?,
    val breedState: BreedState?,
) {

    val errors: List<Throwable>
        get() {
            // Breed state errors are not included here. The image adds at most one error.
            return topLevelState?.errors.orEmpty() + listOfNotNull(resolvedPostImage?.exceptionOrNull())
        }

    /**
     * The post of the top-level state, if any.
     */
    val post: CompletePost?
        get() {
            return topLevelState?.post as CompletePost?
        }

    /**
     * Whether the top-level post state is complete. Without a top-level state this is `true`.
     */
    val isComplete: Boolean
        get() = topLevelState?.isComplete ?: true

    /**
     * Observes the top-level state and maps each of its updates to a copy of this state.
     * Returns an empty flow if there is nothing to observe.
     */
    suspend fun observe(): Flow<PostCompleteState> {
        // Only the top-level state changes per update. The image and breeds stay as they were in
        // this snapshot.
        return topLevelState?.observe { it.completePost }?.run {
            map {
                this@PostCompleteState.copy(
                    topLevelState = it
                )
            }
        } ?: flowOf()
    }

    /**
     * Companion object that provides methods to create post states from various sources.
     */
    companion object {

        /**
         * Creates a state flow for a post model.
         *
         * @param post The post model to create the state from.
         * @param author The user passed on to the top-level post state.
         * @param database The database instance passed on to the top-level post state.
         * @param context The context passed on to the top-level post state.
         */
        suspend fun createStateFlow(
            post: CompletePost,
            author: SocialUser,
            database: Database,
            context: Context,
        ) = flow {
            // When the post has no breed list, this stays null and is passed on as null.
            val breeds = post.breeds?.map { it.breedByKey() }
            // This is kept across updates, so each emission keeps the breed state and the already
            // resolved image.
            var state = PostCompleteState(
                topLevelState = null,
                resolvedPostImage = null,
                breedState = BreedState.create(breeds),
            )

            TopLevelPostState.createStateFlow(post, author, database, context).collect {
                state = state.copy(
                    topLevelState = it,
                )
                // This emits the post before its image is resolved, so the post can be shown while
                // the image still loads.
                emit(state)

                // The image only has to be resolved once.
                if (state.resolvedPostImage != null) return@collect

                // The first update already carries the post. If it has no post yet,
                // resolvedPostImage stays null and the next update tries again.
                state = state.resolvePostImage()
                emit(state)
            }
        }
    }

    /**
     * Resolves the post's image.
     *
     * @return A new [PostCompleteState] with the resolved image data.
     */
    suspend fun resolvePostImage(): PostCompleteState {
        // This returns the current state unchanged, so a resolution already in flight is not
        // started a second time.
        if (resolvedPostImage?.isLoading == true) return this // Skip if already loading.

        val post = post ?: return this // No post to resolve image for, so return the current state.
        val image = post.image ?: run {
            // No image to resolve, so return the current state with an empty image display state.
            return this.copy(
                resolvedPostImage = ValueOrError.Value(
                    ImageDisplayState.UserRightsHolderEmpty()
                )
            )
        }
        // A null result is shown as an empty image, the same as a post without any image.
        val imageScopeHolder =
            ImageResult.resolveImageWithTimeout(image) ?: return this.copy(
                resolvedPostImage = ValueOrError.Value(
                    ImageDisplayState.UserRightsHolderEmpty()
                )
            )
        return when (imageScopeHolder) {
            is CoroutineScopeHolder.Success -> this.copy(
                resolvedPostImage = ValueOrError.Value(
                    ImageDisplayState.fromImageResult(imageScopeHolder.value) // Convert to ImageDisplayState.
                )
            )

            is CoroutineScopeHolder.Failure -> this.copy(
                resolvedPostImage = ValueOrError.Error(
                    imageScopeHolder.error
                )
            )
        }
    }

    /**
     * Refreshes the top-level post state and resolves the image again if it failed transiently or the post changed.
     *
     * @return The refreshed [PostCompleteState], or `null` if the top-level state could not be refreshed and the
     *  image did not have to be resolved again.
     */
    suspend fun refresh(context: Context): PostCompleteState? {
        val originalPost = post

        // Try to refresh the top-level post state, if present.
        val topLevelRefreshedState = this.topLevelState?.refresh(context)?.let {
            this.copy(topLevelState = it)
        }

        // Use the next best state to continue.
        val state = topLevelRefreshedState ?: this

        // An image that was never resolved (null) does not count as a transient error.
        val hasTransientError = state.resolvedPostImage != null && state.resolvedPostImage.isTransientError()
        // An updated post needs its image resolved again. Without a top-level state both sides are
        // null, so this is false.
        val postWasUpdated = state.post != originalPost

        // If the image contains a transient error or the post was updated, resolve the image.
        if (hasTransientError || postWasUpdated) {
            return state.resolvePostImage()
        }

        // When the refresh failed, this is null even though the current state is still usable.
        return topLevelRefreshedState
    }
}
