package com.quarinex.scanner.gui.socialfeed.post

import android.view.View
import com.quarinex.scanner.persisting.database.entities.AuthenticatedSocialUser
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.TopLevelPost

/**
 * Receives what the user does with a post shown in a feed. The post views call it; the screen
 * hosting the feed carries the actions out ([DefaultPostActionListener]).
 */
interface PostActionListener {

    /** The like button was pressed: [liked] is the new like state of the current user. */
    suspend fun onPostLiked(post: TopLevelPost, liked: Boolean)

    /** The like state of the current user is to become [liked] (toggled for null). */
    suspend fun onPostAction(post: TopLevelPost, liked: Boolean?)

    /** The comments button of the post was pressed. */
    fun onCommentsClicked(post: TopLevelPost)

    /**
     * The menu button of the post was pressed. [ownAuthor] is the author when that is the
     * signed-in user; [authorIsBlocked] whether the signed-in user blocked the author (null: unknown).
     */
    suspend fun onPostMenuClicked(
        post: ConcretePost,
        anchor: View,
        ownAuthor: AuthenticatedSocialUser?,
        authorIsBlocked: Boolean?
    )

    /** The same as [onPostMenuClicked], for actions offered next to [anchor]. */
    suspend fun onPostActionWithUser(
        post: ConcretePost,
        anchor: View?,
        ownAuthor: AuthenticatedSocialUser?,
        authorIsBlocked: Boolean?
    )

    /** The author of the post (avatar or name) was clicked. */
    fun onPostClicked(post: ConcretePost)

    /** The badge of the author was clicked; [actions] are the actions offered with it. */
    fun onPostAction(post: ConcretePost, actions: List<PostAction>)

    /** The post was opened (to see it with its comments). */
    fun onPostOpened(post: ConcretePost)

    /** The breed shown on the post was clicked. */
    fun onBreedClicked(breedState: BreedState)

    /** The post was removed from the feed shown (deleted or blocked). */
    fun onPostRemoved(post: ConcretePost) {}

    /** The dialog hosting the feed was cancelled. */
    fun onCancel() {}
}

/**
 * A listener that ignores every action, for feeds shown outside of a screen that could carry them
 * out.
 */
object NoOpPostActionListener : PostActionListener {
    override suspend fun onPostLiked(post: TopLevelPost, liked: Boolean) {}
    override suspend fun onPostAction(post: TopLevelPost, liked: Boolean?) {}
    override fun onCommentsClicked(post: TopLevelPost) {}
    override suspend fun onPostMenuClicked(
        post: ConcretePost, anchor: View, ownAuthor: AuthenticatedSocialUser?, authorIsBlocked: Boolean?
    ) {}
    override suspend fun onPostActionWithUser(
        post: ConcretePost, anchor: View?, ownAuthor: AuthenticatedSocialUser?, authorIsBlocked: Boolean?
    ) {}
    override fun onPostClicked(post: ConcretePost) {}
    override fun onPostAction(post: ConcretePost, actions: List<PostAction>) {}
    override fun onPostOpened(post: ConcretePost) {}
    override fun onBreedClicked(breedState: BreedState) {}
}
