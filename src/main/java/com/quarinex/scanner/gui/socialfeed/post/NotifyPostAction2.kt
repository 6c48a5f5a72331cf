package com.quarinex.scanner.gui.socialfeed.post

import android.view.View
import com.quarinex.scanner.persisting.database.entities.Post

internal fun Post.notifyPostAction(func: ((Post, View?) -> Unit)?) {
    // The view argument is always null here, and a null func does nothing.
    func?.invoke(this, null)
}
