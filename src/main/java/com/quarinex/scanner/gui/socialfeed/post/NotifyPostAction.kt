package com.quarinex.scanner.gui.socialfeed.post

import com.quarinex.scanner.persisting.database.entities.TopLevelPost

/**
 * Forwards value unchanged, including null, and adds no logic of its own.
 */
@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun PostActionListener.notifyPostAction(post: TopLevelPost, value: Boolean?) {
    onPostAction(post, value)
}
