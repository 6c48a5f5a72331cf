/*
 * Shows a post-of-the-day row: it inflates the daily content layout into the container, resolves a
 * post on the IO dispatcher and renders each emitted PostOfTheDayState on the main thread through
 * one shared state helper. StateHelperAdapter routes the helper's callbacks to private methods of
 * this view. apply and resolveAndApply go through PostApplierImpl, while bind drives the helper
 * directly. Each bind cancels the previous binding job before starting a new one. setImage loads
 * the background image with Glide, or only a placeholder drawable when there is no image.
 */
package com.quarinex.scanner.gui.socialfeed.post

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.quarinex.scanner.R
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.TopLevelPost
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.utils.ValueOrError
import com.quarinex.scanner.utils.ImageLoadUtils
import com.quarinex.scanner.utils.ImageResult
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.SkeletonViewActivator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class PostOfTheDayRowView(context: Context) : PostContainerView(context), PostApplier<TopLevelPost> {
    // The content layout must be inflated before the skeleton view is looked up below.
    init {
        initViews()
    }

    /**
     * The helper gets the adapter below, a skeleton activator over the header skeleton with no
     * extra views, and isStateShown as its predicate.
     */
    private val stateHelper = StateViewHelperFactory.create(
        StateHelperAdapter(),
        SkeletonViewActivator(findViewById(R.id.headerSkeleton), emptyList()),
        { state: PostOfTheDayState? -> isStateShown(state) }
    )
    /**
     * The applier wraps the same stateHelper, so apply, resolveAndApply and bind all drive one
     * helper.
     */
    private val applier = PostApplierImpl(stateHelper, context)

    // Connects the generic post state handling to this view's post-of-the-day state.
    private inner class StateHelperAdapter : PostStateViewHelper<TopLevelPost, PostOfTheDayState?> {
        override suspend fun refreshState(state: PostOfTheDayState, context: Context) = loadStateFlow(state, context)

        override suspend fun resolvePost(post: TopLevelPost, user: SocialUser, database: Database, context: Context) =
            createStateFrom(post, user, database, context)

        override fun bindState(value: ValueOrError<PostOfTheDayState>?, previousState: PostOfTheDayState?) =
            applyStateTo(value, previousState)

        override fun getErrors(state: PostOfTheDayState): List<Throwable> = getStateItems(state)
        override suspend fun observeState(state: PostOfTheDayState?) = refreshStateAsync(state)
        override suspend fun loadFlow(state: PostOfTheDayState?): Flow<PostOfTheDayState> = getFlow(state)
    }

    override fun initViews() {
        super.initViews()
        inflate(context, R.layout.post_container_content_daily, postContainerBinding.customView)
    }

    override fun apply(post: TopLevelPost, user: SocialUser?, lifecycle: Lifecycle) = applier.apply(post, user, lifecycle)

    override fun resolveAndApply(post: Resolvable<TopLevelPost>, user: SocialUser?, lifecycle: Lifecycle) = applier.resolveAndApply(post, user, lifecycle)

    /**
     * The previous state is not used; the status is bound from the nullable ValueOrError alone.
     */
    private fun applyStateTo(viewState: ValueOrError<PostOfTheDayState>?, state: PostOfTheDayState?) {
        viewState.bindPostStatus(this)
    }

    /**
     * A null state yields an empty flow, so collecting it emits nothing.
     */
    private suspend fun getFlow(state: PostOfTheDayState?): Flow<PostOfTheDayState> =
        state?.stateFlow() ?: flowOf<PostOfTheDayState>()

    private fun getStateItems(state: PostOfTheDayState): List<Throwable> =
        state.errorMessages

    private suspend fun refreshStateAsync(state: PostOfTheDayState?) {
        state.observePostStatus(this)
    }

    private suspend fun loadStateFlow(state: PostOfTheDayState, context: Context): PostOfTheDayState? =
        state.loadPreviewImageIfNeeded()

    private suspend fun createStateFrom(post: TopLevelPost, user: SocialUser?, database: Database, context: Context): Flow<PostOfTheDayState> =
        PostOfTheDayState.observeWithLoading(post, user)

    /** Follows the clicks on the row for the state shown last. */
    private var observeJob: Job? = null

    /** Runs the binding of the post shown last. */
    private var bindJob: Job? = null

    /**
     * The applier is reset and any running bind is cancelled first, so a recycled row drops work
     * for the post it showed before. The job runs in the lifecycle's scope and stops when that
     * scope is cancelled.
     */
    fun bind(post: Resolvable<*>, user: SocialUser?, lifecycle: Lifecycle) {
        applier.reset()
        bindJob?.cancel()
        bindJob = lifecycle.coroutineScope.launch(Dispatchers.IO) {
            try {
                // The cast throws if the resolved post is no TopLevelPost (null: no post). The catch below
                // turns that into a Failure state instead of crashing.
                val resolvedPost = post.resolve() as TopLevelPost?
                PostOfTheDayState.observeOrNoPost(resolvedPost, user)
                    .onEach { state ->
                        withContext(Dispatchers.Main) {
                            // Every emission is applied with a null previous state.
                            stateHelper.applyState(ValueOrError.Value(state), null)

                            if (state.post != null) {
                                // The clicks are followed outside of withContext, which would
                                // otherwise wait for them and hold back the next emission.
                                observeJob?.cancel()
                                // This job is a child of the bind coroutine, so cancelling bindJob
                                // also stops it.
                                observeJob = this@launch.launch(Dispatchers.Main) {
                                    stateHelper.refreshState(state)
                                }
                            }
                        }
                    }
                    .catch { exception ->
                        withContext(Dispatchers.Main) {
                            // The catch operator only sees exceptions from upstream, which here
                            // include failures inside onEach, and shows them as an Error state.
                            stateHelper.applyState(ValueOrError.Error(exception), null)
                        }
                    }
                    .launchIn(this@launch)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancelled bind ends quietly instead of
                // showing an error.
                throw e
            } catch (e: Exception) {
                // launchIn returns at once, so this block only handles failures from resolve, the
                // cast and building the flow; errors during collection go through the catch
                // operator above.
                Logger.error("PostOfTheDayRowView", "Error while resolving nullable post: $e")
                withContext(Dispatchers.Main) {
                    stateHelper.applyState(ValueOrError.Error(e), null)
                }
            }
        }
    }

    private val placeholderResource: Int
        get() = R.drawable.dog_placeholder

    companion object {

        /**
         * A null state counts as shown, as does a state whose isLoading is true.
         */
        private fun isStateShown(state: PostOfTheDayState?): Boolean =
            state?.isLoading ?: true
    }

    /**
     * With an image, Glide centre-crops it without animation and uses the placeholder drawable as
     * placeholder, error image and fallback for a null model.
     */
    fun setImage(image: ImageResult?) {
        val imageView = findViewById<ImageView>(R.id.backgroundImageView)

        if (image != null) {
            val options = ImageLoadUtils.loadImage(Glide.with(this), image)
                .centerCrop()
                .apply(RequestOptions.noAnimation())

            ImageLoadUtils.applyDefaults(options)
                .placeholder(placeholderResource)
                .error(placeholderResource)
                .fallback(placeholderResource)
                .into(imageView)
            // The view is made visible in both branches, so the row always shows either the image
            // or the placeholder.
            imageView.visibility = View.VISIBLE
        } else {
            // Load only the placeholder
            Glide.with(this)
                .load(placeholderResource)
                .into(imageView)
            imageView.visibility = View.VISIBLE
        }
    }
}
