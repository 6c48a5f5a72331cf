/*
 * Hands the post to the click callback, if one is given.
 */
package com.quarinex.scanner.gui.socialfeed.post

import com.quarinex.scanner.persisting.database.entities.Post

internal fun Post.notifyPostClick(func: ((Post) -> Unit)?) {
    func?.invoke(this)
}
