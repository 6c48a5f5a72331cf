package com.quarinex.scanner.gui.socialfeed.post

import android.view.View
import com.quarinex.scanner.persisting.database.entities.TopLevelPost

internal suspend fun PostActionListener.invokeWithView(
    post: TopLevelPost,
    targetView: View,
    topLevelPostState: TopLevelPostState
) {
    // The post is concretized first, and both author arguments become null when the state has no
    // authorHolder.
    onPostActionWithUser(
        post.concretize(),
        targetView,
        topLevelPostState.authorHolder?.user?.owning(),
        topLevelPostState.authorHolder?.scopeHolder?.value
    )
}
