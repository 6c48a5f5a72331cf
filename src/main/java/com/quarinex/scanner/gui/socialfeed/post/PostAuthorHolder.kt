package com.quarinex.scanner.gui.socialfeed.post

import android.content.Context
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.AuthenticatedSocialUser
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.utils.ImageResult
import com.quarinex.scanner.utils.ValueOrError
import config.AppConstants
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withTimeout

/**
 * A post with what its view shows of its author: name, avatar, XP badge, and whether the signed-in
 * user ([currentUser]) blocked the author. Each part is null until loaded.
 */
data class PostAuthorHolder(
    val post: Post,
    val author: SocialUser,
    val currentUser: AuthenticatedSocialUser?,
    val displayName: ValueOrError<SocialUser>?,
    val avatar: ValueOrError<ImageResult>?,
    val isBlocked: ValueOrError<Boolean>?,
    val userRights: ValueOrError<Int>?,
) {
    val user: SocialUser get() = author

    /** The errors that loading the parts ended with. */
    val entries: List<Throwable>
        get() = listOfNotNull(
            displayName?.exceptionOrNull(),
            avatar?.exceptionOrNull(),
            isBlocked?.exceptionOrNull(),
            userRights?.exceptionOrNull(),
        )

    /** Whether every part is loaded (or failed). */
    val isReady: Boolean get() = displayName != null && avatar != null && (isBlocked != null || currentUser == null) && userRights != null

    /** Loads again the parts that failed transiently; null when there were none. */
    suspend fun reload(context: Context?): PostAuthorHolder? {
        if (listOfNotNull(avatar, isBlocked, userRights).none { it.isTransientError() }) return null
        return copy(
            avatar = if (avatar?.isTransientError() == true) loadAvatar(author, context) else avatar,
            isBlocked = if (isBlocked?.isTransientError() == true) loadBlocked(author, currentUser) else isBlocked,
            userRights = if (userRights?.isTransientError() == true) loadXP(author) else userRights,
        )
    }

    /** This holder again, with the post that [selector]'s flow gives, each time it gives one. */
    fun updates(selector: (PostAuthorHolder) -> Flow<*>?): Flow<PostAuthorHolder>? =
        selector(this)?.map { (it as? Post)?.let { post -> copy(post = post) } ?: this }

    companion object {
        /** The holder with the author's name at once, then with all its parts loaded. */
        fun flowFor(post: Post, author: SocialUser, database: Database, context: Context?): Flow<PostAuthorHolder> = flow {
            val currentUser = database.currentLoggedinUser()
            var holder = PostAuthorHolder(post, author, currentUser, ValueOrError.Value(author), null, null, null)
            emit(holder)
            holder = holder.copy(
                avatar = loadAvatar(author, context),
                isBlocked = loadBlocked(author, currentUser),
                userRights = loadXP(author),
            )
            emit(holder)
        }

        private suspend fun <T> load(f: suspend () -> T): ValueOrError<T> = try {
            ValueOrError.Value(withTimeout(AppConstants.MAX_DOWNLOAD_TIME_IN_MS.toLong()) { f() })
        } catch (e: TimeoutCancellationException) {
            ValueOrError.Error(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ValueOrError.Error(e)
        }

        private suspend fun loadAvatar(author: SocialUser, context: Context?): ValueOrError<ImageResult> = load {
            val image = author.getImage(context ?: MainApp.getAppContext())
            image.toUri()?.let { ImageResult.UriImage(it) }
                ?: ImageResult.BitmapImage(image.resolve() ?: throw DocumentNotFoundException("No image of ${author.id}"))
        }

        /** Unknown (null) without a signed-in user. */
        private suspend fun loadBlocked(author: SocialUser, currentUser: AuthenticatedSocialUser?): ValueOrError<Boolean>? =
            currentUser?.let { load { it.fetchBlockState(author) } }

        private suspend fun loadXP(author: SocialUser): ValueOrError<Int> = load { author.gamingProfile.totalXP }
    }
}

/**
 * A comment with what its view shows of its author.
 */
data class CommentData(
    val comment: com.quarinex.scanner.persisting.database.entities.Comment,
    val authorHolder: PostAuthorHolder?,
)
