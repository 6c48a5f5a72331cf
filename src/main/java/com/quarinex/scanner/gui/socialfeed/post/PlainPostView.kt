/*
 * Shows a post whose body is the plain_post_layout inflated into the base post container at
 * construction.
 */
package com.quarinex.scanner.gui.socialfeed.post

import android.content.Context
import com.quarinex.scanner.R

class PlainPostView(context: Context) : PostContainerView(context) {

    init {
        inflateLayout()
    }

    override fun inflateLayout() {
        super.inflateLayout()
        inflate(context, R.layout.plain_post_layout, postContainerBinding.postContentContainer)
    }
}
