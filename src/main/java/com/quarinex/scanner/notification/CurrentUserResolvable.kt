package com.quarinex.scanner.notification

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A [ParcelableResolvable] that resolves to the currently logged-in user. If nobody is logged in
 * yet, it waits up to 30 seconds for a logged-in user.
 */
class CurrentUserResolvable() : ParcelableResolvable<SocialUser> {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CurrentUserResolvable> = ParcelCreator()
    }

    override suspend fun resolve(): SocialUser? {
        return MainApp.getInstance().getDatabase().currentLoggedinUser()
            ?: withTimeoutOrNull(30000L) {
                MainApp.getInstance().getDatabase().currentLoggedinUserFlow().filterNotNull().first()
            }
    }

    override fun resolvesTo(obj: Any): Boolean? {
        // The current user could be any user, so this resolvable cannot tell.
        return null
    }

    override suspend fun toUri(): Uri? = null

    /**
     * Must stay paired with createFromParcel, which reads exactly one int back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // There is no state; only a marker is written.
        dest.writeInt(1)
    }

    override fun describeContents() = 0

    class ParcelCreator : Parcelable.Creator<CurrentUserResolvable> {
        override fun createFromParcel(source: Parcel): CurrentUserResolvable {
            // The value is read only to consume the marker; every instance is equivalent.
            source.readInt()
            return CurrentUserResolvable()
        }

        override fun newArray(size: Int): Array<out CurrentUserResolvable?> {
            return arrayOfNulls<CurrentUserResolvable?>(size)
        }
    }
}
