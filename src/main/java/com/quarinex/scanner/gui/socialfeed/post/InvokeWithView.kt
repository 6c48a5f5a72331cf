package com.quarinex.scanner.gui.socialfeed.post

import android.view.View
import com.quarinex.scanner.persisting.database.entities.TopLevelPost

internal suspend fun PostActionListener.invokeWithView(
    post: TopLevelPost,
    targetView: View,
    topLevelPostState: TopLevelPostState
) {
    // The post is concretized first, and both author arguments become null when the state has no
    // authorHolder; the second is whether the signed-in user blocked the author.
    onPostActionWithUser(
        post.concretize(),
        targetView,
        topLevelPostState.authorHolder?.user?.owning(),
        topLevelPostState.authorHolder?.isBlocked?.valueOrNull()
    )
}
