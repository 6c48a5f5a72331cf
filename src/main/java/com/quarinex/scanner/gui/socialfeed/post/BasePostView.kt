package com.quarinex.scanner.gui.socialfeed.post

import android.content.Context
import androidx.lifecycle.Lifecycle
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.SocialUser

/**
 * A row that shows a post of type [T]; its [applier] loads the post's state and binds it.
 */
abstract class BasePostView<T : Post>(context: Context) : PostContainerView(context) {

    abstract val applier: PostApplier<T>

    /** Shows [post] of the author [user] (resolved from the post when null) while [lifecycle] lasts. */
    fun bind(post: T, user: SocialUser?, lifecycle: Lifecycle) = applier.apply(post, user, lifecycle)
}
