/*
 * Wraps the signed-in user's local data in the Firestore-backed entity interfaces of the database
 * layer, handing each wrapper the FirestoreDatabase it is given. OwnUserStatsWrapper reads the
 * device's UserStatistics through its getters and reaches the signed-in user's id only in
 * asResolvable. syncFollow refreshes follow counts once a follow change has finished.
 */
package app.entity.wrapper

import app.achievements.PlayerAchievement
import app.achievements.AchievementManager
import app.breed.ExtendedBreed
import app.stats.BreedScanRecord
import app.stats.UserStatistics
import app.user.AuthUser
import com.quarinex.scanner.persisting.database.LoginOnlyFeature
import com.quarinex.scanner.persisting.database.entities.AuthenticatedSocialUser
import com.quarinex.scanner.persisting.database.entities.OwnAchievement
import com.quarinex.scanner.persisting.database.entities.OwnGamingProfile
import com.quarinex.scanner.persisting.database.entities.OwnUserStats
import com.quarinex.scanner.persisting.database.entities.ScannedBreedInfo
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.UserStats
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.firestore.database.FirestoreCaches
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase
import com.quarinex.scanner.persisting.firestore.entityWrapper.FirestoreUser
import com.quarinex.scanner.persisting.firestore.entityWrapper.FirestoreUserStats
import com.quarinex.scanner.persisting.firestore.extensions.followStatistic
import com.quarinex.scanner.persisting.firestore.resolvable.UserResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.mustHave
import kotlinx.coroutines.Job

/**
 * Turns the signed-in [AuthUser] and its parts into the database's user entities.
 */
object UserMapper {

    fun toAuthenticatedSocialUser(user: AuthUser, db: FirestoreDatabase): AuthenticatedSocialUser =
        FirestoreAuthenticatedUser(user, db)

    fun toOwnStats(stats: UserStatistics, db: FirestoreDatabase): OwnUserStats = OwnUserStatsWrapper(stats, db)

    fun toOwnGamingProfile(profile: AchievementManager, db: FirestoreDatabase): OwnGamingProfile =
        OwnGamingProfileWrapper(profile, db)

    /** The signed-in user; fails when nobody is signed in. */
    fun fetchAuthUser(db: FirestoreDatabase): AuthUser = AuthUser.getCurrentUser() ?: throw LoginOnlyFeature()

    /**
     * Waits until the follow change [job] is done, then reads the follow counts of both users
     * again into the follow cache.
     */
    suspend fun syncFollow(env: FirestoreCaches, user: AuthenticatedSocialUser, followedUser: SocialUser, job: Job) {
        // Joining first means the counts are read only after the follow change is done, so the
        // cache does not pick up counts from before it.
        job.join()
        // A follow touches two users, so both the follower's and the followed user's entries are
        // refreshed, one after the other.
        for (id in listOf(user.id, followedUser.id)) {
            // The lambda builds a follow-statistic lookup for that one id, so each cache entry is
            // read from its own user.
            env.followCache.updateFollowCacheAsync(id) { UserResolvable(id).followStatistic() }
        }
    }
}

/**
 * Wraps one achievement together with the database, just as the UserMapper factories do for the
 * user, statistics and profile.
 */
fun PlayerAchievement.toOwnAchievement(db: FirestoreDatabase): OwnAchievement = OwnAchievementParcel(this, db)

/** The scan statistics of the signed-in user, as kept on this device. */
private class OwnUserStatsWrapper(val stats: UserStatistics, val db: FirestoreDatabase) : OwnUserStats {
    // Each property is a getter, so every read goes back to stats and reflects changes made after
    // the wrapper was built.
    override val numHumanScans: Int get() = stats.humanBeingScans
    override val numClosedWorldScans: Int get() = stats.totalClosedWorldScans
    override val scannedBreedInfosClosedWorld: Map<String, ScannedBreedInfo>
        // The unchecked cast holds only if every value in closedWorldEntries is a BreedScanRecord.
        // Each access builds a new map with the same keys, and each value is wrapped as a
        // ScannedBreedInfoWrapper.
        @Suppress("UNCHECKED_CAST")
        get() = (stats.closedWorldEntries as Map<String, BreedScanRecord>).mapValues { ScannedBreedInfoWrapper(it.value) }
    override val numNonEmptyResults: Int get() = stats.numNonEmptyResults
    override val numOpenedDatabaseEntry: Int get() = stats.numOpenedDatabaseEntry
    override val numStartedRuns: Int get() = stats.numStartedRuns
    override val numFinishedRuns: Int get() = stats.numFinishedRuns
    override val numGaveResultFeedback: Int get() = stats.numGaveResultFeedback
    override val numSharedResultImage: Int get() = stats.numSharedResultImage
    override val isUsedInputCamPhoto: Boolean get() = stats.isUsedInputCamPhoto
    override val isUsedInputCamVideo: Boolean get() = stats.isUsedInputCamVideo
    override val isUsedInputGalleryPhoto: Boolean get() = stats.isUsedInputGalleryPhoto
    override val isOpenedHistoryEntry: Boolean get() = stats.isOpenedHistoryEntry
    override val isReranHistoryEntry: Boolean get() = stats.isReranHistoryEntry

    override fun hasScanned(breed: ExtendedBreed): Boolean = stats.hasScannedBreed(breed)

    override fun owned(): OwnUserStats = this

    /** The stored statistics of the signed-in user. */
    override fun asResolvable(): ParcelableResolvable<UserStats> {
        // The id is looked up on every call, so this throws LoginOnlyFeature when nobody is signed
        // in, even though the other properties work without a user.
        val userID = fetchAuthUserID()
        return FirestoreUserStats.UserStatsResolvable(FirestoreUser.FirestoreUserResolvable(UserResolvable(userID), db)).mustHave()
    }

    private fun fetchAuthUserID() = UserMapper.fetchAuthUser(db).id
}
