package com.quarinex.scanner.persisting.database.entities

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcelable
import app.breed.ExtendedBreed
import app.feedback.AchievementMap
import app.feedback.BlockStatus
import app.feedback.FollowStatistic
import app.feedback.PostType
import app.feedback.TimeSpan
import app.feedback.breedByKey
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.ParcelableUserEntityResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.persisting.firestore.resolvable.UserResolvable
import java.util.Date
import kotlinx.coroutines.flow.Flow

/**
 * A user of the social feed as other users see it.
 */
interface SocialUser : UserEntityID {
    override val id: String
    val displayName: String
    val userDescription: String?
    val gimmickBreedKey: String
    val isAnonymous: Boolean
    val stats: UserStats
    val gamingProfile: GamingProfile

    /** The profile image (a stored image, an image url or a plain colour). */
    fun getImage(ctx: Context): ParcelableResolvable<Bitmap>

    /** Emits the user again each time it changes. */
    fun updateFlow(): Flow<SocialUser?>

    /** The visible posts of this user of the given types, in the given order. */
    fun posts(order: Array<out PostOrder>, type: Array<out PostType>): Paginator<ConcretePost>

    fun asResolvable(): ParcelableUserEntityResolvable<SocialUser>

    /** This user as the signed-in user, or null when it is someone else. */
    fun owning(): AuthenticatedSocialUser?

    fun followers(): Paginator<Resolvable<SocialUser>>
    fun following(): Paginator<Resolvable<SocialUser>>
    fun followStatisticFlow(): Flow<FollowStatistic>
    suspend fun followStatistic(): FollowStatistic

    /** The admin functions the current user may use on this user, or null when there are none. */
    suspend fun adminFunctions(): UserAdministrationFunctions?
}

/**
 * The signed-in user: its profile can be edited, it follows, blocks and reports others.
 */
interface AuthenticatedSocialUser : SocialUser {
    val isEmailVerified: Boolean
    override val stats: OwnUserStats
    override val gamingProfile: OwnGamingProfile
    /** When the user accepted the community guidelines; null when not yet. */
    val lastUpdateDate: Date?
    val agreedToGuidelines: Date? get() = lastUpdateDate
    /** Whether post and comment texts are shown censored to this user. */
    var isProfanityFilterEnabled: Boolean

    override fun owning(): AuthenticatedSocialUser

    /** The reference of this user in the database. */
    fun userID(): UserResolvable = UserResolvable(id)
    /** Whether this user is an admin (moderates reported posts and users). */
    fun isAdmin(): Boolean
    /** Anonymous users have no account of their own (and so no admin rights). */
    fun hasFirebaseAccount(): Boolean = !isAnonymous

    // Profile edits, written by saveProfile
    suspend fun setImage(bitmap: Bitmap)
    fun setDescription(userDescription: String?)
    fun setUsername(value: String)
    fun setLastUpdateDate(date: Date?)
    suspend fun saveProfile()
    fun resetEditState()

    // Following
    suspend fun followUser(user: SocialUser)
    suspend fun unfollowUser(user: SocialUser)
    suspend fun removeFollower(id: UserEntityID)
    suspend fun isFollowing(user: SocialUser): Boolean
    fun followingPostChangeFlow(): Flow<Any?>
    fun followingPosts(limitAge: TimeSpan, order: Array<out PostOrder>): Paginator<ConcretePost>

    // Blocking and reporting
    suspend fun blockedUsers(): Paginator<Resolvable<SocialUser>>
    suspend fun fetchBlockState(id: UserEntityID): Boolean
    suspend fun blockStateFlow(id: UserEntityID): Flow<Boolean>
    suspend fun blockUser(id: UserEntityID)
    suspend fun unblockUser(id: UserEntityID)
    suspend fun reportThisUser(user: SocialUser, reportReason: String)

    /** The history entries of this user stored in the database. */
    suspend fun getHistoryEntries(): List<ParcelableResolvable<OwnHistoryEntry>>
    suspend fun loadResolvables(): List<ParcelableResolvable<OwnHistoryEntry>> = getHistoryEntries()
    /** Whether (and until when) the user may not post. */
    suspend fun getPostingState(): BlockStatus
    suspend fun deleteAccount(context: Context?)
}

/** The scan statistics of a user. */
interface UserStats {
    val numHumanScans: Int
    val numClosedWorldScans: Int
    val scannedBreedInfosClosedWorld: Map<String, ScannedBreedInfo>
    val numNonEmptyResults: Int
    val numOpenedDatabaseEntry: Int
    val numStartedRuns: Int
    val numFinishedRuns: Int
    val numGaveResultFeedback: Int
    val numSharedResultImage: Int
    val isUsedInputCamPhoto: Boolean
    val isUsedInputCamVideo: Boolean
    val isUsedInputGalleryPhoto: Boolean
    val isOpenedHistoryEntry: Boolean
    val isReranHistoryEntry: Boolean

    fun hasScanned(breed: ExtendedBreed): Boolean
    fun hasScanned(key: String): Boolean = hasScanned(key.breedByKey())

    /** These statistics as the signed-in user's own, or null when they are someone else's. */
    fun owned(): OwnUserStats?
    fun asResolvable(): ParcelableResolvable<UserStats>
}

/** The scan statistics of the signed-in user. */
interface OwnUserStats : UserStats

/** What a user scanned of one breed. */
interface ScannedBreedInfo : Parcelable {
    val breedKey: String
    val firstScanDateTime: Date
    val numScans: Int
}

/** The achievements and XP of a user. */
interface GamingProfile {
    val allAchievement: AchievementMap
    val lockedAchievements: AchievementMap
    val totalXP: Int
}

/** The achievements and XP of the signed-in user. */
interface OwnGamingProfile : GamingProfile {
    /** Unlocks every achievement that is ready and gives those. */
    fun unlockAvailable(): List<OwnAchievement>
}

/** An achievement of a user. */
interface Achievement : Parcelable {
    val id: String
    val title: String
    val xp: Int
    val xpText: String get() = xp.toString()
    val sortPriority: Int
    val badgeIconKey: Int?
    val unlockedDateTime: Date?
    val isUnlocked: Boolean get() = unlockedDateTime != null
    val socialUser: SocialUser
}

/** An achievement of the signed-in user. */
interface OwnAchievement : Achievement {
    /** Whether the user fulfils the achievement (it can be unlocked or is). */
    val isOwned: Boolean
    override val socialUser: AuthenticatedSocialUser
    fun canBeUnlocked(): Boolean = isOwned
    /** Unlocks the achievement; null when it cannot be unlocked. */
    fun unlock(): OwnAchievement?
}

/** A report of a user by another user. */
interface SocialUserReport {
    val user: ParcelableUserEntityResolvable<SocialUser>
    val reporter: ParcelableUserEntityResolvable<SocialUser>
    val isActive: Boolean
    val reportDate: Date
    val text: String
    fun asResolvable(): ParcelableResolvable<SocialUserReport>
}

/**
 * What an admin may do with a user; each function is null when the current user lacks the right
 * for it.
 */
interface UserAdministrationFunctions {
    val deleteUserPermanently: (suspend () -> Unit)?
    val forbidPostingUntil: (suspend (Date) -> Unit)?
    val postingState: (suspend () -> BlockStatus)?
    val reportCount: (suspend () -> Int)?
    /** The reports of the user, only the active ones when the flag is true, all for null. */
    val reports: ((Boolean?) -> Paginator<SocialUserReport>)?
}
