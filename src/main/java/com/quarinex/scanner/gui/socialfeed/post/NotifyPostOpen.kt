/*
 * Hands the post to the open callback, and does nothing when it is null.
 */
package com.quarinex.scanner.gui.socialfeed.post

import com.quarinex.scanner.persisting.database.entities.Post

@Suppress("NOTHING_TO_INLINE")
internal inline fun Post.notifyPostOpen(noinline func: ((Post) -> Unit)?) {
    func?.invoke(this)
}
