package com.quarinex.scanner.activities

import android.app.Dialog
import android.view.View
import com.quarinex.scanner.gui.socialfeed.post.BreedState
import com.quarinex.scanner.gui.socialfeed.post.PostAction
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.entities.AuthenticatedSocialUser
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.TopLevelPost

/**
 * A wrapper around a [PostActionListener] that dismisses the associated dialog
 * before forwarding some of the actions to the wrapped listener.
 *
 * @param inner The inner [PostActionListener] that will be notified of post actions.
 * @param dialog The [Dialog] that will be dismissed.
 */
internal class DismissingPostActionListener(
    private val inner: PostActionListener,
    private val dialog: Dialog
) : PostActionListener {
    /**
     * Only a breed click, opening the comments and opening a post dismiss the dialog. The
     * dismissal comes before forwarding, so the inner listener runs after the dialog is closed.
     */
    override fun onBreedClicked(breedState: BreedState) {
        dialog.dismiss()
        inner.onBreedClicked(breedState)
    }

    override fun onPostClicked(post: ConcretePost) {
        inner.onPostClicked(post)
    }

    /**
     * Cancel is forwarded without dismissing; the dialog is left as it is.
     */
    override fun onCancel() {
        inner.onCancel()
    }

    /**
     * Post actions pass through while the dialog stays open.
     */
    override suspend fun onPostActionWithUser(
        post: ConcretePost,
        anchor: View?,
        ownAuthor: AuthenticatedSocialUser?,
        authorIsBlocked: Boolean?
    ) {
        inner.onPostActionWithUser(post, anchor, ownAuthor, authorIsBlocked)
    }

    override suspend fun onPostMenuClicked(
        post: ConcretePost,
        anchor: View,
        ownAuthor: AuthenticatedSocialUser?,
        authorIsBlocked: Boolean?
    ) {
        inner.onPostMenuClicked(post, anchor, ownAuthor, authorIsBlocked)
    }

    override fun onPostRemoved(post: ConcretePost) {
        inner.onPostRemoved(post)
    }

    override fun onPostAction(post: ConcretePost, actions: List<PostAction>) {
        inner.onPostAction(post, actions)
    }

    override fun onCommentsClicked(post: TopLevelPost) {
        dialog.dismiss()
        inner.onCommentsClicked(post)
    }

    override fun onPostOpened(post: ConcretePost) {
        dialog.dismiss()
        inner.onPostOpened(post)
    }

    override suspend fun onPostAction(post: TopLevelPost, liked: Boolean?) {
        inner.onPostAction(post, liked)
    }

    override suspend fun onPostLiked(post: TopLevelPost, liked: Boolean) {
        inner.onPostLiked(post, liked)
    }
}
