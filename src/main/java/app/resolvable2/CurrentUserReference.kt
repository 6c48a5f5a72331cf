/*
 * Refers to whichever user the database reports as logged in, querying it on each access rather
 * than keeping an id, so a copy rebuilt from a parcel follows the user logged in at that time. The
 * id, resolve and resolvesTo all rely on that query; toUri always gives null.
 */
package app.resolvable2

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.database.entities.AuthenticatedSocialUser
import com.quarinex.scanner.persisting.database.entities.UserEntityID
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable

/**
 * The user reference to the currently logged-in user.
 */
class CurrentUserReference : ParcelableResolvable<AuthenticatedSocialUser>, UserEntityID {

    /**
     * Throws NullPointerException when no user is logged in.
     */
    override val id: String
        get() = MainApp.getInstance().getDatabase().currentLoggedinUser()!!.id


    override suspend fun resolve(): AuthenticatedSocialUser =
        MainApp.getInstance().getDatabase().currentLoggedinUser()!!


    /**
     * Null when obj is not a UserEntityID; otherwise an id comparison.
     */
    override fun resolvesTo(obj: Any): Boolean? =
        (obj as? UserEntityID)?.let { it.id == id }

    override suspend fun toUri(): Uri? = null

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CurrentUserReference> = object : Parcelable.Creator<CurrentUserReference> {
            override fun createFromParcel(parcel: Parcel): CurrentUserReference {
                // Consumes the int that writeToParcel wrote, so the parcel's read position matches
                // its write position.
                parcel.readInt()
                return CurrentUserReference()
            }

            override fun newArray(size: Int): Array<CurrentUserReference?> = arrayOfNulls(size)
        }
    }
}
