package com.quarinex.scanner.gui.socialfeed.post

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.user.AuthUser
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.activities.BaseActivity
import com.quarinex.scanner.activities.BreedActivity
import com.quarinex.scanner.activities.CommentsActivity
import com.quarinex.scanner.activities.UserPostsActivity
import com.quarinex.scanner.gui.socialfeed.getErrorStringResId
import com.quarinex.scanner.persisting.database.DatabaseError
import com.quarinex.scanner.persisting.database.entities.AuthenticatedSocialUser
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.TopLevelPost
import com.quarinex.scanner.utils.tagOf
import kotlinx.coroutines.launch

/**
 * Carries out the actions on the posts of a feed shown in [baseActivity]: likes, the options menu
 * (delete, block, report, block the author), the comments screen and the author's page.
 */
interface DefaultPostActionListener : PostActionListener {

    val baseActivity: BaseActivity

    override suspend fun onPostLiked(post: TopLevelPost, liked: Boolean) = onPostAction(post, liked)

    override suspend fun onPostAction(post: TopLevelPost, liked: Boolean?) {
        try {
            when (liked) {
                true -> {
                    post.like()
                    AuthUser.getCurrentUser()?.stats?.recordLike(baseActivity)
                }
                false -> post.unlike()
                null -> post.toggleLike()
            }
        } catch (e: DatabaseError) {
            Toast.makeText(baseActivity, e.getErrorStringResId(tagOf(this)), Toast.LENGTH_LONG).show()
        }
    }

    override fun onCommentsClicked(post: TopLevelPost) = CommentsActivity.start(baseActivity, post)

    /** The menu offers its actions for the signed-in user, whoever wrote the post. */
    override suspend fun onPostMenuClicked(
        post: ConcretePost,
        anchor: View,
        ownAuthor: AuthenticatedSocialUser?,
        authorIsBlocked: Boolean?
    ) {
        val currentUser = ownAuthor ?: MainApp.getInstance().database.currentLoggedinUser()
        showOptionsMenu(baseActivity, post, anchor, currentUser, authorIsBlocked).show()
    }

    override suspend fun onPostActionWithUser(
        post: ConcretePost,
        anchor: View?,
        ownAuthor: AuthenticatedSocialUser?,
        authorIsBlocked: Boolean?
    ) {
        if (anchor != null) onPostMenuClicked(post, anchor, ownAuthor, authorIsBlocked)
    }

    /** Opens the page of the post's author, showing this post. */
    override fun onPostClicked(post: ConcretePost) {
        baseActivity.lifecycleScope.launch {
            val author = post.post.creator.resolve() ?: return@launch
            UserPostsActivity.startUserPostsActivity(baseActivity, author, post.post.asResolvable())
        }
    }

    override fun onPostAction(post: ConcretePost, actions: List<PostAction>) = onPostClicked(post)

    /** Opens the post with its comments. */
    override fun onPostOpened(post: ConcretePost) {
        post.topLevelPost?.let { CommentsActivity.start(baseActivity, it) }
    }

    override fun onBreedClicked(breedState: BreedState) {
        breedState.breedToShow?.let { BreedActivity.start(it, baseActivity) }
    }
}

/**
 * A [DefaultPostActionListener] of a screen that shows top-level posts ([hostActivity]).
 */
interface DefaultTopLevelPostActionListener : DefaultPostActionListener {
    val hostActivity: BaseActivity

    override val baseActivity: BaseActivity get() = hostActivity
}
