/*
 * Forwards a post action either to a listener with a nullable flag, or to an optional callback.
 */
package com.quarinex.scanner.gui.socialfeed.post

import android.view.View
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.TopLevelPost

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun PostActionListener.notifyPostAction(post: TopLevelPost, value: Boolean?) {
    onPostAction(post, value)
}

/**
 * The callback always receives a null view here, and a null callback makes this a no-op.
 */
internal fun Post.notifyPostAction(func: ((Post, View?) -> Unit)?) {
    func?.invoke(this, null)
}
