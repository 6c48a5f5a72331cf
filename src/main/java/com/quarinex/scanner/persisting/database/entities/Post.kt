package com.quarinex.scanner.persisting.database.entities

import android.graphics.Bitmap
import app.feedback.NewComment
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.database.LoginOnlyFeature
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.ParcelableUserEntityResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import java.util.Date
import kotlinx.coroutines.flow.Flow

/**
 * A post of the social feed: a top-level post (with an image of a scan) or a comment on one.
 */
interface Post : PostEntityID {
    override val id: String
    val text: String?
    val creationDate: Date
    val creator: ParcelableUserEntityResolvable<SocialUser>
    /** Latitude and longitude where the post was made, if known. */
    val gps: Pair<Double, Double>?
    /** The report the post was blocked for, or null when it is not blocked. */
    val blocked: ParcelableResolvable<Report>?
    /** False for posts that are deleted, or blocked and not shown to the current user. */
    val visible: Boolean

    /** The admin functions the current user may use on this post, or null when there are none. */
    suspend fun adminFunctions(): PostAdministratingFunctions?

    /** This post as the one concrete variant it is. */
    fun concretize(): ConcretePost

    fun asResolvable(): ParcelableResolvable<Post>

    /** Emits the post again each time it changes. */
    fun updateFlow(): Flow<ConcretePost>

    /** Reports this post for the given reason; needs a signed-in user. */
    suspend fun report(reportReason: String)
}

/**
 * A post that is not a comment: it has likes and comments.
 */
interface TopLevelPost : Post {
    val likeCount: Int
    val subcommentCount: Int

    override fun asResolvable(): ParcelableResolvable<TopLevelPost>

    /** The comments of this post in the given order. */
    fun resolveSubcomments(order: Array<PostOrder>): Paginator<Comment>

    /** Emits whenever the comments of this post should be loaded again. */
    fun subcommentsShouldRefreshFlow(): Flow<Unit>

    suspend fun isLikedFrom(userID: String): Boolean
    fun isLikedFromFlow(userID: String): Flow<Boolean>
    suspend fun like()
    suspend fun unlike()

    /** Likes the post when the current user has not liked it yet, otherwise takes the like back. */
    suspend fun toggleLike() {
        val userID = MainApp.getInstance().database.currentLoggedinUser()?.id ?: throw LoginOnlyFeature()
        if (isLikedFrom(userID)) unlike() else like()
    }

    /** Writes [answer] as a comment on this post and gives the new comment. */
    suspend fun answer(answer: NewComment): ParcelableResolvable<ConcretePost>
}

/** A top-level post with its own image and the breeds shown on it. */
interface CompletePost : TopLevelPost {
    val image: ParcelableResolvable<Bitmap?>?
    val breeds: List<String>?
    override fun asResolvable(): ParcelableResolvable<CompletePost>
}

/** A top-level post that shares a history entry (a scan) of its creator. */
interface HistoryEntryPost : TopLevelPost {
    val historyEntry: ParcelableResolvable<HistoryEntry>
    /** The cropped image of the history entry. */
    fun croppedImage(): ParcelableResolvable<Bitmap?>?
    override fun asResolvable(): ParcelableResolvable<HistoryEntryPost>
}

/** A comment on a top-level post. */
interface Comment : Post {
    override fun asResolvable(): ParcelableResolvable<Comment>
}

/**
 * A post as the one variant it is.
 */
sealed class ConcretePost {
    abstract val post: Post

    data class CompletePost(
        override val completePost: com.quarinex.scanner.persisting.database.entities.CompletePost
    ) : ConcretePost() {
        override val post: Post get() = completePost
    }

    data class HistoryEntryPost(
        override val historyEntryPost: com.quarinex.scanner.persisting.database.entities.HistoryEntryPost
    ) : ConcretePost() {
        override val post: Post get() = historyEntryPost
    }

    data class ConcretePostComment(override val comment: Comment) : ConcretePost() {
        override val post: Post get() = comment
    }

    val id: String get() = post.id
    open val completePost: com.quarinex.scanner.persisting.database.entities.CompletePost? get() = null
    open val historyEntryPost: com.quarinex.scanner.persisting.database.entities.HistoryEntryPost? get() = null
    open val comment: Comment? get() = null
    val topLevelPost: TopLevelPost? get() = post as? TopLevelPost
}

/**
 * What an admin (or the creator) may do with a post; each function is null when the current user
 * lacks the right for it.
 */
interface PostAdministratingFunctions {
    val delete: (suspend () -> Unit)? get() = null
    val block: (suspend () -> Unit)? get() = null
    val reportMetaInfos: (suspend () -> PostReportMetaInfo?)? get() = null
    val reports: (suspend () -> Paginator<Report>?)? get() = null
}

/** The summary of all reports of a post. */
interface PostReportMetaInfo {
    val post: Resolvable<ConcretePost>
    val numberOfDistinctReports: Int
    val lastReport: Date?
}

/** A report of a post. */
interface Report {
    val reason: String
    val reportDateTime: Date
    /** The reporting user, or null when unknown. */
    val reporter: ParcelableUserEntityResolvable<SocialUser>?
    fun asResolvable(): ParcelableResolvable<Report>
}
