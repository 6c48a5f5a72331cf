/*
 * Adapts a PlayerAchievement to the OwnAchievement interface and makes it Parcelable together with
 * the FirestoreDatabase it needs. Most properties forward to the wrapped achievement.
 * writeToParcel writes the achievement and then the database, and CREATOR reads them back in that
 * same order.
 */
package app.entity.wrapper

import android.os.Parcel
import android.os.Parcelable
import app.achievements.PlayerAchievement
import app.user.AuthUser
import com.quarinex.scanner.persisting.database.entities.AuthenticatedSocialUser
import com.quarinex.scanner.persisting.database.entities.OwnAchievement
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase
import java.util.Date

/**
 * This class wraps an achievement for transmission via Parcelable to an
 * activity or fragment. The [OwnAchievement.socialUser] is not stored, but
 * generated from the currently signed in user every time it is requested.
 */
class OwnAchievementParcel(
    private val inner: PlayerAchievement,
    private val db: FirestoreDatabase
) : OwnAchievement, Parcelable {
    /**
     * Counts as owned once unlocked or while it can be unlocked.
     */
    override val isOwned: Boolean
        get() = inner.isUnlocked || inner.isUnlockable
    override val socialUser: AuthenticatedSocialUser
        get() {
            // Throws if no user is signed in when this is read.
            val user = AuthUser.getCurrentUser()!!
            return UserMapper.toAuthenticatedSocialUser(user, db)
        }

    override val id: String
        get() = inner.id

    override val title: String
        get() = inner.title

    override val sortPriority: Int
        get() = inner.sortPriority

    override val xp: Int
        get() = inner.xp

    override val xpText: String
        get() = inner.xpText

    override val badgeIconKey: Int?
        get() = inner.badgeIconKey

    override val unlockedDateTime: Date?
        get() = inner.unlockedDateTime

    /**
     * Returns this wrapper when the inner unlock yields a result and null otherwise; the return
     * inside let leaves the whole method.
     */
    override fun unlock(): OwnAchievement? {
        return inner.unlock()?.let { return this }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(AchievementParceler) {
            inner.write(parcel, flags)
        }
        with(FirestoreDatabase.DatabaseParceler) {
            db.write(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the companion appears as the static CREATOR field that Android looks up to
     * recreate parcels.
     */
    companion object CREATOR : Parcelable.Creator<OwnAchievementParcel> {
        override fun createFromParcel(parcel: Parcel): OwnAchievementParcel {
            return OwnAchievementParcel(
                with(AchievementParceler) {
                    create(parcel)
                },
                with(FirestoreDatabase.DatabaseParceler) {
                    create(parcel)
                }
            )
        }

        override fun newArray(size: Int): Array<OwnAchievementParcel?> {
            return arrayOfNulls(size)
        }
    }
}
