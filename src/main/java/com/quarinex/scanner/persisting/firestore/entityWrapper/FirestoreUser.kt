/*
 * Adapts a stored user document to the app's SocialUser view. Plain properties read straight from
 * the wrapped SiwaluUser. Posts, followers, follow statistics, update flows and admin functions go
 * to the FirestoreDatabase or start from a UserResolvable built from the id. The nested
 * FirestoreUserResolvable loads a user document on resolve and wraps it the same way, and it
 * carries the database handle through a parcel.
 */
package com.quarinex.scanner.persisting.firestore.entityWrapper

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.database.paging.mapItems
import app.feedback.AchievementMap
import app.feedback.FollowStatistic
import app.feedback.PostType
import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.database.entities.AuthenticatedSocialUser
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.GamingProfile
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.PostOrder
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.UserAdministrationFunctions
import com.quarinex.scanner.persisting.database.entities.UserStats
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.ParcelableUserEntityResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase
import com.quarinex.scanner.persisting.firestore.dbobjects.SiwaluUser
import com.quarinex.scanner.persisting.firestore.extensions.allAchievements
import com.quarinex.scanner.persisting.firestore.extensions.followStatistic
import com.quarinex.scanner.persisting.firestore.extensions.followers
import com.quarinex.scanner.persisting.firestore.extensions.following
import com.quarinex.scanner.persisting.firestore.extensions.imageResolvable
import com.quarinex.scanner.persisting.firestore.extensions.lockedAchievements
import com.quarinex.scanner.persisting.firestore.resolvable.FirebaseResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.UserResolvable
import kotlinx.coroutines.flow.Flow

/**
 * A user as it is stored in the database.
 */
internal class FirestoreUser(val user: SiwaluUser, val db: FirestoreDatabase) : SocialUser {

    /**
     * A new UserResolvable is built from the id on each access. The post, follower, following,
     * statistic and admin calls below start from it.
     */
    private val reference get() = UserResolvable(id)

    override val id: String get() = user.id
    override val displayName: String get() = user.properties.displayName
    override val userDescription: String? get() = user.properties.userDescription
    override val gimmickBreedKey: String get() = user.properties.gimmickBreedKey
    /**
     * An unknown (null) cached anonymity counts as not anonymous.
     */
    override val isAnonymous: Boolean get() = user.properties.getOneOfTheAnonymousCached() ?: false
    /**
     * A new stats view over this user is created on each read.
     */
    override val stats: UserStats get() = FirestoreUserStats(this)
    /**
     * Each access creates a new profile object. Its achievement maps are rebuilt from the stored
     * profile on every read, with locked meaning every app definition not stored as unlocked.
     */
    override val gamingProfile: GamingProfile
        get() = object : GamingProfile {
            override val allAchievement: AchievementMap get() = user.properties.gamingProfile.allAchievements(user, db)
            override val lockedAchievements: AchievementMap get() = user.properties.gamingProfile.lockedAchievements(user, db)
            override val totalXP: Int get() = user.properties.gamingProfile.totalXP
        }

    /**
     * Builds the image resolvable from the stored profile image, passing in the database's task
     * manager.
     */
    override fun getImage(ctx: Context): ParcelableResolvable<Bitmap> =
        user.properties.profileImage.imageResolvable(db.getTaskManager(), ctx)

    override fun updateFlow(): Flow<SocialUser?> = db.updateFlowOfUser(id)

    /**
     * The types go to the database as a list; the user is identified through the resolvable, not
     * this instance.
     */
    override fun posts(order: Array<out PostOrder>, type: Array<out PostType>): Paginator<ConcretePost> =
        db.postsOfUser(reference, order, type.toList())

    /**
     * Goes through the database by id instead of wrapping this instance.
     */
    override fun asResolvable(): ParcelableUserEntityResolvable<SocialUser> = db.getUserByID(id)

    /**
     * Non-null only when the logged-in user has this id, so other users' profiles give null.
     */
    override fun owning(): AuthenticatedSocialUser? = db.currentLoggedinUser()?.takeIf { it.id == id }

    /**
     * Each follower reference is wrapped so that resolving it gives a FirestoreUser bound to the
     * same database.
     */
    override fun followers(): Paginator<Resolvable<SocialUser>> = reference.followers().mapItems { FirestoreUserResolvable(it, db) }

    override fun following(): Paginator<Resolvable<SocialUser>> = reference.following().mapItems { FirestoreUserResolvable(it, db) }

    override fun followStatisticFlow(): Flow<FollowStatistic> = db.userFollowUpdateFlow(id)

    override suspend fun followStatistic(): FollowStatistic = reference.followStatistic()

    /**
     * Null when the current user has no rights. Otherwise it builds this user's admin functions
     * with those rights.
     */
    override suspend fun adminFunctions(): UserAdministrationFunctions? =
        db.rightOfCurrentUser()?.let { reference.adminFunctions(db, it) }

    override fun toString(): String = user.toString()

    /**
     * Resolves the stored user [id] as a [FirestoreUser].
     */
    class FirestoreUserResolvable(val id: UserResolvable, val db: FirestoreDatabase) : FirebaseResolvable<FirestoreUser> {

        // The same document as the wrapped user resolvable.
        override val dbDocument: DocumentReference get() = id.dbDocument

        // Null when the user document does not resolve; otherwise the document is wrapped with
        // this database.
        override suspend fun resolve(): FirestoreUser? = id.resolve()?.let { FirestoreUser(it, db) }

        // A user resolved this way never offers a URI.
        override suspend fun toUri(): Uri? = null

        override fun resolvesTo(obj: Any): Boolean? = id.resolvesTo(obj)

        override fun describeContents(): Int = 0

        // Writes the id first and then the database; CREATOR reads them back in this order.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            id.writeToParcel(dest, flags)
            FirestoreDatabase.DatabaseParceler.write(db, dest, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FirestoreUserResolvable> = object : Parcelable.Creator<FirestoreUserResolvable> {
                override fun createFromParcel(source: Parcel) = FirestoreUserResolvable(
                    UserResolvable.CREATOR.createFromParcel(source),
                    FirestoreDatabase.DatabaseParceler.create(source)
                )

                override fun newArray(size: Int): Array<FirestoreUserResolvable?> = arrayOfNulls(size)
            }
        }
    }
}
