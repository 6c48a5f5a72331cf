package com.quarinex.scanner.gui.socialfeed.post

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.quarinex.scanner.R
import com.quarinex.scanner.persisting.database.entities.TopLevelPost

/**
 * The frame of every row of a feed: a card whose content part ([PostContainerBinding.postContentContainer]
 * or [PostContainerBinding.customView]) the subclasses fill with their own layout.
 */
open class PostContainerView(context: Context) : FrameLayout(context) {

    /** The views of the frame, there once [inflateLayout] ran. */
    lateinit var postContainerBinding: PostContainerBinding
        private set

    /** Receives what the user does with the post shown. */
    var postActionListener: PostActionListener? = null

    /** Inflates the frame; subclasses add their content after calling this. */
    open fun inflateLayout() {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        inflate(context, R.layout.post_container, this)
        postContainerBinding = PostContainerBinding(this)
    }

    /** Sets the view up; the same as [inflateLayout] for views that add to [PostContainerBinding.customView]. */
    open fun initViews() = inflateLayout()

    /** The post shown was clicked. */
    fun onPostClicked(post: TopLevelPost) {
        postActionListener?.onPostClicked(post.concretize())
    }

    /** The views of layout post_container. */
    class PostContainerBinding(root: View) {
        val innerCardView: View = root.findViewById(R.id.innerCardView)
        val postContent: LinearLayout = root.findViewById(R.id.postContent)
        val postContentContainer: FrameLayout = root.findViewById(R.id.postContentContainer)
        val customView: FrameLayout = root.findViewById(R.id.customView)
    }
}
