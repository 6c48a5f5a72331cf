package com.quarinex.scanner.gui.socialfeed.post

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.bumptech.glide.Glide
import com.quarinex.scanner.R
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.TopLevelPost
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.utils.CoroutineScopeHolder
import com.quarinex.scanner.utils.ImageLoadUtils
import com.quarinex.scanner.utils.ImageResult
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.SkeletonViewActivator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class PostOfTheDayRowView(context: Context) : PostContainerView(context), PostApplier {
    // The content layout must be inflated before the skeleton view is looked up below.
    init {
        initViews()
    }

    /**
     * Property initializers run after the init block above, so the skeleton lookup finds the
     * inflated layout.
     */
    private val stateHelper = StateViewHelperFactory.create(
        StateHelperAdapter(),
        SkeletonViewActivator(findViewById(R.id.headerSkeleton), emptyList()),
        { state: PostOfTheDayState? -> isStateShown(state) }
    )
    private val applier = PostApplierImpl(stateHelper, context)

    // Connects the generic post state handling to this view's post-of-the-day state.
    private inner class StateHelperAdapter : PostStateViewHelper<PostOfTheDayState, TopLevelPost> {
        override suspend fun loadState(state: PostOfTheDayState, context: Context): Any? = loadStateFlow(state, context)

        override suspend fun createState(post: TopLevelPost, user: SocialUser?, database: Database, context: Context): Any? =
            createStateFrom(post, user, database, context)

        override fun applyState(viewState: CoroutineScopeHolder, state: PostOfTheDayState?) =
            applyStateTo(viewState, state)

        override fun getStateList(state: PostOfTheDayState): List<*> = getStateItems(state)
        override suspend fun refreshState(state: PostOfTheDayState?) = refreshStateAsync(state)
        override suspend fun fetchFlow(state: PostOfTheDayState?): Flow<*>? = getFlow(state)
    }

    override fun initViews() {
        super.initViews()
        inflate(context, R.layout.post_container_content_daily, postContainerBinding.customView)
    }

    override fun apply2(post: Resolvable, user: SocialUser?, lifecycle: Lifecycle) = applier.apply2(post, user, lifecycle)

    private fun applyStateTo(viewState: CoroutineScopeHolder, state: PostOfTheDayState?) {
        bindPostStatus(viewState, this)
    }

    private suspend fun getFlow(state: PostOfTheDayState?): Flow<*> =
        state?.stateFlow() ?: flowOf<PostOfTheDayState>()

    private fun getStateItems(state: PostOfTheDayState): List<*> =
        state.errorMessages

    private suspend fun refreshStateAsync(state: PostOfTheDayState?) {
        observePostStatus(state, this)
    }

    private suspend fun loadStateFlow(state: PostOfTheDayState, context: Context): Any? =
        state.loadPreviewImageIfNeeded()

    private suspend fun createStateFrom(post: TopLevelPost, user: SocialUser?, database: Database, context: Context): Any? =
        PostOfTheDayState.create(post, user)

    fun bind(post: Resolvable, user: SocialUser?, lifecycle: Lifecycle) {
        // Clear the previous binding first, since recycled rows may be rebound to another post.
        applier.reset()
        lifecycle.coroutineScope.launch(Dispatchers.IO) {
            try {
                // The cast throws if the resolved post is not a TopLevelPost. The catch below
                // turns that into a Failure state instead of crashing.
                val resolvedPost = post.resolve() as TopLevelPost
                PostOfTheDayState.createFlow(resolvedPost, user)
                    .onEach { state ->
                        withContext(Dispatchers.Main) {
                            stateHelper.applyState(CoroutineScopeHolder.Success(state), null)

                            if (state.post != null) {
                                // This child keeps the enclosing withContext from returning until
                                // the refresh finishes. The next emission is therefore not applied
                                // before the refresh completes.
                                launch {
                                    stateHelper.refreshState(state)
                                }
                            }
                        }
                    }
                    .catch { exception ->
                        withContext(Dispatchers.Main) {
                            stateHelper.applyState(CoroutineScopeHolder.Failure(exception), null)
                        }
                    }
                    .launchIn(this@launch)
            } catch (e: Exception) {
                Logger.error("PostOfTheDayRowView", "Error while resolving nullable post: $e")
                withContext(Dispatchers.Main) {
                    stateHelper.applyState(CoroutineScopeHolder.Failure(e), null)
                }
            }
        }
    }

    private val placeholderResource: Int
        get() = R.drawable.dog_placeholder

    companion object {

        /**
         * A missing state counts as shown, so the skeleton stays visible until a state arrives.
         */
        private fun isStateShown(state: PostOfTheDayState?): Boolean =
            state?.isLoading ?: true
    }

    fun setImage(image: ImageResult?) {
        val imageView = findViewById<ImageView>(R.id.backgroundImageView)

        // With no image, only the placeholder is loaded. The view is made visible in both
        // branches.
        if (image != null) {
            val options = ImageLoadUtils.loadImage(Glide.with(this), image)
                .c()
                .apply(O0.b_2.l0())

            ImageLoadUtils.applyDefaults(options)
                .W(placeholderResource)
                .l(placeholderResource)
                .j(placeholderResource)
                .into(imageView)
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
