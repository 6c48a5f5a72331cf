/*
 * Passes the post and the view's follow-button placement marker to an optional callback.
 */
package com.quarinex.scanner.gui.socialfeed.post

import android.view.View
import com.quarinex.scanner.R
import com.quarinex.scanner.persisting.database.entities.Post

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun Post.invokeWithPostView(
    noinline func: (suspend (Post, View) -> Unit)?,
    view: PostContainerView
) {
    // With a null callback the safe call skips the argument too, so no view lookup happens.
    func?.invoke(this, view.findViewById(R.id.followButtonPlacementMarker))
}
