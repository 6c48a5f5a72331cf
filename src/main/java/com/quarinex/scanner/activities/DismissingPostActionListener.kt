package com.quarinex.scanner.activities

import android.app.Dialog
import android.view.View
import com.quarinex.scanner.gui.socialfeed.post.BreedState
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
     * Only breed-state selection, top-level post selection and closing a post dismiss the dialog.
     * The dismissal comes before forwarding, so the inner listener runs after the dialog is
     * closed.
     */
    override fun onBreedStateSelected(type: BreedState) {
        dialog.dismiss()
        inner.onBreedStateSelected(type)
    }

    override fun onConcretePostSelected(post: ConcretePost) {
        inner.onConcretePostSelected(post)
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
    override suspend fun onConcretePostAction(
        post: ConcretePost,
        view: View?,
        user: AuthenticatedSocialUser?,
        postUndo: Boolean?
    ) {
        inner.onConcretePostAction(post, view, user, postUndo)
    }

    override fun onConcretePostRemoved(post: ConcretePost) {
        inner.onConcretePostRemoved(post)
    }

    override fun onConcretePostChanged(post: ConcretePost, fields: List<String>) {
        inner.onConcretePostChanged(post, fields)
    }

    override fun onTopLevelPostSelected(post: TopLevelPost) {
        dialog.dismiss()
        inner.onTopLevelPostSelected(post)
    }

    override fun onConcretePostClosed(post: ConcretePost) {
        dialog.dismiss()
        inner.onConcretePostClosed(post)
    }

    override suspend fun onTopLevelPostAction(post: TopLevelPost, postUndo: Boolean?) {
        inner.onTopLevelPostAction(post, postUndo)
    }
}
