package com.quarinex.scanner.persisting.database

import app.feedback.OrderOutcome
import app.feedback.PostDraft
import app.feedback.TimeFrame
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.PostOrder
import com.quarinex.scanner.persisting.database.entities.PostReportMetaInfo
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.TopLevelPost
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import java.util.Date
import kotlinx.coroutines.flow.Flow
import persisting.OrderAction

/**
 * The posts of the social feed.
 */
interface SocialFeed {

    /** A change of a list of posts that its viewers should show. */
    sealed class Change {
        /** The list changed on the server: it should be loaded again. */
        object Refresh : Change()
        /** [post] was added on top of the list. */
        data class Added(val post: ConcretePost) : Change()
    }

    /** The visible top-level posts of the time frame [age], in the given order. */
    fun fetchPosts(order: Array<PostOrder>, age: TimeFrame): Paginator<TopLevelPost>

    /** Changes of the list that [fetchPosts] gives for the same arguments. */
    fun topLevelPostChangeFlow(order: Array<PostOrder>, age: TimeFrame): Flow<Change>

    fun postByID(id: String): ParcelableResolvable<ConcretePost>

    /** The post of the day of [date] (or of the day before, when that day has none yet). */
    suspend fun postOfTheDay(date: Date): ParcelableResolvable<ConcretePost>

    /**
     * Validates and writes a new post of the signed-in user.
     *
     * @throws InvalidPostChoice when the draft is not valid
     * @throws LoginOnlyFeature without a signed-in user
     * @throws PostingWithoutAcceptingGuidelines when the user has not accepted the guidelines
     */
    suspend fun sendNewPost(postDraft: PostDraft): ParcelableResolvable<ConcretePost>

    /** The admin functions of the signed-in user, or null when the user is no admin. */
    suspend fun adminFunctions(): SocialFeedAdminFunctions?
}

/**
 * The feeds only admins see; each is null when the admin lacks the right for it.
 */
interface SocialFeedAdminFunctions {
    /** The reported posts in the given order; only blocked or only unblocked ones, or all for null. */
    val fetchPostReports: ((orders: Array<OrderOutcome>, isBlocked: Boolean?) -> Paginator<PostReportMetaInfo>)?
    /** The reported users in the given order. */
    val fetchUserByReports: ((orders: Array<OrderAction>) -> Paginator<SocialUser>)?
}
