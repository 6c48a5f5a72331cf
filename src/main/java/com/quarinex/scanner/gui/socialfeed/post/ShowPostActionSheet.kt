package com.quarinex.scanner.gui.socialfeed.post

import android.view.View
import com.quarinex.scanner.persisting.database.entities.TopLevelPost

// Hands the action request to whichever listener withListener resolves.
internal suspend fun showPostActionSheet(
    post: TopLevelPost,
    anchor: View,
    topLevelPostState: TopLevelPostState,
    withListener: suspend (suspend (PostActionListener) -> Unit) -> Unit
) = withListener { listener ->
    listener.invokeWithView(post, anchor, topLevelPostState)
}
