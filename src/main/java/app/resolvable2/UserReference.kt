/*
 * Refers to a user by id and hands resolution to the object the database returns for that id,
 * while id itself is answered without any lookup. The lookup runs lazily once per instance, and
 * only the id is parcelled. The lookup can yield a null user; resolve and toUriOrResolve turn that
 * into a NullPointerException rather than passing it on.
 */
package app.resolvable2

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.UserEntityID
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.utils.Either

class UserReference(
    private val userID: String
) : ParcelableResolvable<SocialUser>, UserEntityID {

    override val id: String
        get() = userID

    private val resolvedUser by lazy { MainApp.getInstance().getDatabase().getUserByID(userID) }

    override suspend fun resolve(): SocialUser =
        resolvedUser.resolve()!!

    override suspend fun toUri(): Uri? =
        resolvedUser.toUri()


    /**
     * Rebuilds the Either to narrow its right side from a nullable user to SocialUser; a Uri on
     * the left passes through unchanged.
     */
    override suspend fun toUriOrResolve(): Either<Uri, SocialUser> =
        when (val urOrRe = resolvedUser.toUriOrResolve()) {
            is Either.Left -> Either.Left(urOrRe.value)
            is Either.Right -> Either.Right(urOrRe.value!!)
        }

    override fun resolvesTo(obj: Any): Boolean? = resolvedUser.resolvesTo(obj)

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userID)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserReference> = object : Parcelable.Creator<UserReference> {
            override fun createFromParcel(parcel: Parcel): UserReference = UserReference(parcel.readString()!!)
            override fun newArray(size: Int): Array<UserReference?> = arrayOfNulls(size)
        }
    }
}
