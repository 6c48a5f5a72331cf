package com.quarinex.scanner.gui.socialfeed.post

import android.content.Context
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.utils.ValueOrError
import kotlinx.coroutines.flow.Flow

/**
 * What a post view does with the state [S] of its post [P]: load it, refresh it, bind it to the
 * view, and follow the user's clicks and the post's changes.
 */
interface PostStateViewHelper<P, S> {

    /** The states of [post] of the author [user], from the first (the post alone) to the loaded one. */
    suspend fun resolvePost(post: P, user: SocialUser, database: Database, context: Context): Flow<S & Any>

    /** Loads again what failed transiently; null when nothing changed. */
    suspend fun refreshState(state: S & Any, context: Context): S?

    /** Shows [value] (null: not loaded yet) on the view, which showed [previousState] before. */
    fun bindState(value: ValueOrError<S & Any>?, previousState: S?)

    /** The errors that loading [state] ended with. */
    fun getErrors(state: S & Any): List<Throwable>

    /** Follows the clicks on the view showing [state]; returns when they are no longer followed. */
    suspend fun observeState(state: S?)

    /** The later states of [state], as its post changes. */
    suspend fun loadFlow(state: S?): Flow<S & Any>

    /** Whether the view hides the content of [state]; nothing is hidden once a state is there. */
    fun isStateHidden(state: S?): Boolean = state == null
}
