package com.quarinex.scanner.gui.socialfeed.post

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.ValueOrError
import com.quarinex.scanner.utils.tagOf
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Shows a post of type [T] on a view while a lifecycle lasts.
 */
interface PostApplier<in T> {
    /** Shows [post] of the author [user] (resolved from the post when null). */
    fun apply(post: T, user: SocialUser?, lifecycle: Lifecycle)

    /** Resolves [post] and shows it. */
    fun resolveAndApply(post: Resolvable<T>, user: SocialUser?, lifecycle: Lifecycle)
}

/**
 * Loads the states of a post through [stateHelper], shows each one and follows the clicks on the
 * view for the state shown; binding another post first stops all of that ([reset]).
 */
class PostApplierImpl<T : Post, S>(
    private val stateHelper: StateViewHelper<T, S>,
    private val context: Context,
) : PostApplier<T> {

    private var job: Job? = null
    private var observeJob: Job? = null

    /** Stops loading and following the post shown before, and shows the view as not loaded. */
    fun reset() {
        job?.cancel()
        observeJob?.cancel()
        job = null
        observeJob = null
        stateHelper.applyState(null, null)
    }

    override fun apply(post: T, user: SocialUser?, lifecycle: Lifecycle) {
        reset()
        job = lifecycle.coroutineScope.launch { load(post, user, lifecycle) }
    }

    override fun resolveAndApply(post: Resolvable<T>, user: SocialUser?, lifecycle: Lifecycle) {
        reset()
        job = lifecycle.coroutineScope.launch {
            val resolved = try {
                post.resolve() ?: throw DocumentNotFoundException("The post does not exist")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                stateHelper.applyState(ValueOrError.Error(e), null)
                return@launch
            }
            load(resolved, user, lifecycle)
        }
    }

    private suspend fun load(post: T, user: SocialUser?, lifecycle: Lifecycle) {
        val helper = stateHelper.helper
        try {
            val author = user ?: post.creator.resolve()
                ?: throw DocumentNotFoundException("The author of post ${post.id} does not exist")
            helper.resolvePost(post, author, MainApp.getInstance().database, context).collect { show(it, lifecycle) }
            // What failed for a moment is loaded once more, then the post's changes are followed.
            stateHelper.state?.let { state ->
                if (helper.getErrors(state).isNotEmpty()) helper.refreshState(state, context)?.let { show(it, lifecycle) }
            }
            helper.loadFlow(stateHelper.state).collect { show(it, lifecycle) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.logMessage(tagOf(this), "Cannot load post ${post.id}: $e")
            stateHelper.applyState(ValueOrError.Error(e), stateHelper.state)
        }
    }

    private fun show(state: S & Any, lifecycle: Lifecycle) {
        stateHelper.applyState(ValueOrError.Value(state), stateHelper.state)
        observeJob?.cancel()
        observeJob = lifecycle.coroutineScope.launch { stateHelper.refreshState(state) }
    }
}
