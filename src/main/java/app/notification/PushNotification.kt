/*
 * Models the push notifications the app understands as a sealed family of variants, each built
 * from a string-keyed payload map. The companion's parse reads the "type" entry and checks the
 * fields that type needs, then returns one variant, or null when the type is unknown or a field is
 * missing. A caller then asks the variant for a display message, the NotificationAction to run,
 * and an integer subject hash. Message building is suspending because the like, comment and
 * follower variants look up the acting user in the Database to show a display name.
 */
package app.notification

import android.content.Context
import com.quarinex.scanner.R
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.DatabaseError
import com.quarinex.scanner.utils.HashUtils
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.StringResources
import com.quarinex.scanner.utils.TAG_FOR_THIS_CLASS
import config.AppConstants
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The toAction and getSubjectHash when-expressions rely on this hierarchy being sealed, so adding
 * a variant fails to compile until both gain a branch.
 */
sealed class PushNotification {
    data class PostOfTheDayNotification(private val postID: String) : PushNotification() {
        override fun getUserID(): String? = null
        /**
         * The text is fixed, so the Database is never consulted for this variant.
         */
        override suspend fun getMessage(context: Context, database: Database): String {
            return context.getString(R.string.new_psod_notification)
        }
        fun getPostID() = postID
    }
    data class NewLikeForPostNotification(private val userID: String, private val postID: String) :
        PushNotification() {
        override fun getUserID(): String? = userID
        override suspend fun getMessage(context: Context, database: Database): String {
            val user = try {
                // withTimeoutOrNull yields null if the lookup exceeds MAX_DOWNLOAD_TIME_IN_MS, and
                // the code below treats that the same as a missing user.
                withTimeoutOrNull(AppConstants.MAX_DOWNLOAD_TIME_IN_MS.toLong()) {
                    database.getUserByID(userID).resolve()
                }
            } catch (e: DatabaseError) {
                // Only DatabaseError is caught here; any other exception from the lookup
                // propagates to the caller of getMessage.
                Logger.exception(TAG_FOR_THIS_CLASS, e)
                null
            }
            // A resolved user gives the named message; a timeout, a DatabaseError or a null result
            // gives the anonymous one.
            return if (user != null) context.getString(R.string.new_post_like_notification, user.displayName)
                else context.getString(R.string.new_post_like_notification_anonymous)
        }
        fun getPostID() = postID
        fun getLikerID() = userID
    }

    /**
     * commentID is required by parse and is kept in the data, but neither the message nor the
     * action reads it.
     */
    data class NewCommentNotification(
        private val postID: String,
        private val commentID: String,
        private val commentingUserID: String
    ) : PushNotification() {
        override fun getUserID(): String? = commentingUserID
        override suspend fun getMessage(context: Context, database: Database): String {
            val user = try {
                withTimeoutOrNull(AppConstants.MAX_DOWNLOAD_TIME_IN_MS.toLong()) {
                    database.getUserByID(commentingUserID).resolve()
                }
            } catch (e: DatabaseError) {
                Logger.exception(TAG_FOR_THIS_CLASS, e)
                null
            }
            return if (user != null) context.getString(R.string.new_comment_notification, user.displayName)
                else context.getString(R.string.new_comment_notification_anonymous)
        }
        fun getPostID() = postID
        fun getCommentingUserID() = commentingUserID
    }

    data class NewFollowerNotification(private val userID: String) : PushNotification() {
        override fun getUserID(): String? = userID
        override suspend fun getMessage(context: Context, database: Database): String {
            // This lookup is not wrapped in withTimeoutOrNull, so the message waits as long as
            // resolve() takes.
            val user = try {
                database.getUserByID(userID).resolve()
            } catch (e: DatabaseError) {
                Logger.exception(TAG_FOR_THIS_CLASS, e)
                null
            }
            return if (user != null) StringResources.getString(R.string.new_follower_notification, context, user.displayName)
                else (StringResources.getString(R.string.new_follower_notification_anonymous, context))
        }
    }

    data class ReportedUserNotification(private val userID: String) : PushNotification() {
        /**
         * Reported variants override the default false, marking them for moderation.
         */
        override val moderationRequired: Boolean = true
        override fun getUserID(): String? = null
        override suspend fun getMessage(context: Context, database: Database): String {
            return context.getString(R.string.new_report_user_notification)
        }
        fun getReportedUserID() = userID
    }

    data class ReportedPostNotification(private val postID: String) : PushNotification() {
        override val moderationRequired: Boolean = true
        override fun getUserID(): String? = null
        override suspend fun getMessage(context: Context, database: Database): String {
            return context.getString(R.string.new_report_post_notification)
        }
        fun getPostID() = postID
    }

    data class BundledPostNotification(
        private val postID: String,
        private val postOfTheDayCount: Int?,
        private val likeCount: Int?,
        private val commentCount: Int?
    ) : PushNotification() {
        override fun getUserID(): String? = null
        override suspend fun getMessage(context: Context, database: Database): String {
            // Null counts become 0 for the branch tests, but the format arguments below pass the
            // original properties via this.
            val likeCount = likeCount ?: 0
            val commentCount = commentCount ?: 0

            // With neither likes nor comments, for example a bundle carrying only a
            // post-of-the-day count, the message is an empty string.
            if (likeCount == 0 && commentCount == 0) return ""
            if (likeCount == 0 && commentCount > 0) return context.getString(
                R.string.notification_bundle_posts_comments_only, this.commentCount
            )
            if (likeCount > 0 && commentCount == 0) return context.getString(
                R.string.notification_bundle_posts_likes_only, this.likeCount
            )
            // The order of the checks matters: the 1 and 1 case must come before the two
            // single-count cases below, which would otherwise also match it.
            if (likeCount == 1 && commentCount == 1) return context.getString(
                R.string.notification_bundle_posts_comments_likes_single
            )
            // Example: likeCount 1 and commentCount 4 reach this branch and format with 4.
            if (likeCount == 1 && commentCount > 0) return context.getString(
                R.string.notification_bundle_posts_comments_only_like_single, this.commentCount
            )
            // Example: likeCount 3 and commentCount 1 reach this branch and format with 3.
            if (commentCount == 1 && likeCount > 0) return context.getString(
                R.string.notification_bundle_posts_likes_only_comment_single, this.likeCount
            )
            // Reached only when both counts are at least 2, for example 2 likes and 5 comments.
            return context.getString(
                R.string.notification_bundle_posts_comments_likes, this.likeCount, this.commentCount
            )
        }
        fun getPostID() = postID
    }

    data class BundleFollowNotification(private val followerCount: Int) : PushNotification() {
        override fun getUserID(): String? = null
        override suspend fun getMessage(context: Context, database: Database): String {
            return StringResources.getString(
                R.string.notification_bundle_followers, context, followerCount
            )
        }
    }

    /**
     * Defaults to false; only the two reported variants override it.
     */
    open val moderationRequired: Boolean = false

    /**
     * Post-related variants open the post and reported users open their profile. Follower variants
     * carry the logged-in user's id, which is null if no one is logged in.
     */
    fun toAction(database: Database): NotificationAction {
        return when (this) {
            is PostOfTheDayNotification -> NotificationAction.ShowPost(postID = this.getPostID())
            is NewCommentNotification -> NotificationAction.ShowPost(postID = this.getPostID())
            is NewLikeForPostNotification -> NotificationAction.ShowPost(postID = this.getPostID())
            is BundledPostNotification -> NotificationAction.ShowPost(postID = this.getPostID())
            is NewFollowerNotification -> NotificationAction.ShowFollower(database.currentLoggedinUser()?.id)
            is BundleFollowNotification -> NotificationAction.ShowFollower(database.currentLoggedinUser()?.id)
            is ReportedPostNotification -> NotificationAction.ShowPost(postID = this.getPostID())
            is ReportedUserNotification -> NotificationAction.ShowProfile(userID = this.getReportedUserID())
        }
    }

    /**
     * Equal post IDs give equal hashes across variants, so a like and a comment on the same post
     * share a subject.
     */
    fun getSubjectHash(database: Database): Int {
        return when (this) {
            is PostOfTheDayNotification -> HashUtils.hash(this.getPostID())
            is NewCommentNotification -> HashUtils.hash(this.getPostID())
            is NewLikeForPostNotification -> HashUtils.hash(this.getPostID())
            is BundledPostNotification -> HashUtils.hash(this.getPostID())
            is NewFollowerNotification, is BundleFollowNotification -> {
                // Follower notifications hash the logged-in user's id and fall back to 0 when no
                // user is logged in.
                database.currentLoggedinUser()?.id?.let { HashUtils.hash(it) } ?: 0
            }
            is ReportedPostNotification -> HashUtils.hash(this.getPostID())
            is ReportedUserNotification -> HashUtils.hash(this.getReportedUserID())
        }
    }

    /**
     * Describes where tapping a notification leads; toAction above is the only producer of these
     * values here.
     */
    sealed class NotificationAction {
        data class ShowPost(private val postID: String) : NotificationAction() {
            fun getPostID() = postID
        }
        data class ShowProfile(private val userID: String?) : NotificationAction() {
            fun getUserID() = userID
        }
        data class ShowFollower(private val userID: String?) : NotificationAction() {
            fun getUserID() = userID
        }
    }

    /**
     * Returns the user whose profile backs the message, or null for variants whose text does not
     * name a user.
     */
    abstract fun getUserID(): String?
    abstract suspend fun getMessage(context: Context, database: Database): String

    companion object {
        /**
         * Only an absent key counts as missing. A warning is logged with the key and the parsed
         * type, so parse can bail out with ?: return null.
         */
        private fun getRequiredField(
            data: Map<String, String>,
            key: String,
            parsedType: String?
        ): String? {
            val field = data[key]
            if (field == null) {
                Logger.warning(data.TAG_FOR_THIS_CLASS, "Expected $key to exists for a notification of type $parsedType")
                return null
            }
            return field
        }

        // A bundle carries either counts for a single post or a follower count, never both.
        private fun createNotification(
            postID: String?,
            postOfTheDayCount: Int?,
            likeCount: Int?,
            commentCount: Int?,
            followerCount: Int?
        ): PushNotification? {
            // Any positive count among post-of-the-day, likes and comments marks a post bundle;
            // null counts are treated as 0.
            val hasPostCounts = (postOfTheDayCount ?: 0) > 0 || (likeCount ?: 0) > 0 || (commentCount ?: 0) > 0
            // Example: postID "p" with likes 2 and no follower count gives a
            // BundledPostNotification. postID "p" with likes 2 and followers 1 matches neither
            // branch and yields null.
            if (hasPostCounts && postID != null && (followerCount ?: 0) == 0) {
                return PushNotification.BundledPostNotification(
                    postID, postOfTheDayCount, likeCount, commentCount
                )
            } else if (!hasPostCounts && postID == null && (followerCount ?: 0) > 0) {
                // The !! cannot fail here, because the condition just checked that followerCount
                // is positive.
                return PushNotification.BundleFollowNotification(followerCount!!)
            }
            return null
        }

        /**
         * Returns null for a missing field or an unrecognised type instead of throwing, so callers
         * must handle a null result.
         */
        fun parse(data: Map<String, String>): PushNotification? {
            // A payload without a "type" key gives null, which falls into the else branch and is
            // logged as unknown.
            val parsedType = data["type"]
            return when(parsedType) {
                "NewFollower" -> {
                    val followingUserID = getRequiredField(data, "userID", parsedType) ?: return null
                    PushNotification.NewFollowerNotification(followingUserID)
                }
                "NewLike" -> {
                    val likerID = getRequiredField(data, "userID", parsedType) ?: return null
                    val likedPostID = getRequiredField(data, "postID", parsedType) ?: return null
                    PushNotification.NewLikeForPostNotification(likerID, likedPostID)
                }
                "NewComment" -> {
                    val commentedPostID = getRequiredField(data, "postID", parsedType) ?: return null
                    val commentID = getRequiredField(data, "commentID", parsedType) ?: return null
                    val commentingUserID = getRequiredField(data, "commentingUserID", parsedType) ?: return null
                    PushNotification.NewCommentNotification(commentedPostID, commentID, commentingUserID)
                }
                "YourPostIsPostOfTheDay" -> {
                    val postID = getRequiredField(data, "postID", parsedType) ?: return null
                    PushNotification.PostOfTheDayNotification(postID)
                }
                "ReportedPost" -> {
                    val postID = getRequiredField(data, "postID", parsedType) ?: return null
                    PushNotification.ReportedPostNotification(postID)
                }
                "ReportedUser" -> {
                    val userID = getRequiredField(data, "userID", parsedType) ?: return null
                    PushNotification.ReportedUserNotification(userID)
                }
                "Bundle" -> {
                    // Bundle payloads use the single-event type names as keys for their counts,
                    // and every count is optional. Whether the result is a post bundle, a follower
                    // bundle or null is decided by createNotification.
                    createNotification(
                        postID = data["postID"],
                        commentCount = data["NewComment"]?.toInt(),
                        likeCount = data["NewLike"]?.toInt(),
                        postOfTheDayCount = data["YourPostIsPostOfTheDay"]?.toInt(),
                        followerCount = data["NewFollower"]?.toInt(),
                    )
                }
                else -> {
                    // The warning includes the raw type value so that unsupported payloads can be
                    // spotted in the logs.
                    Logger.warning(TAG_FOR_THIS_CLASS, "Received unknown push notification type: $parsedType")
                    null
                }
            }
        }
    }
}
