/*
 * Wraps a value that is already present so it can be used wherever a ParcelableResolvable is
 * expected. resolve hands back the held value and toUri gives null, so toUriOrResolve always
 * answers with Right. Only the held value is parcelled, and CREATOR reads it back with this
 * class's class loader to rebuild the wrapper.
 */
package app.resolvable

import android.net.Uri
import android.os.Parcelable

import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.utils.Either

/** A [ParcelableResolvable] that always contains a value already. */
class ParcelableValueResolvable<T : Parcelable>(private val inner: T) : ParcelableResolvable<T> {
    override suspend fun resolve(): T {
        return inner
    }

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeParcelable(inner, flags)
    }

    override suspend fun toUri(): Uri? {
        return null
    }

    override fun describeContents(): Int {
        return 0
    }

    override suspend fun toUriOrResolve(): Either<Uri, T> {
        // With no uri to offer, the value itself is the only possible answer.
        return Either.Right(resolve())
    }

    companion object CREATOR : Parcelable.Creator<ParcelableValueResolvable<*>> {
        override fun createFromParcel(parcel: android.os.Parcel): ParcelableValueResolvable<*> {
            // The non-null assertion throws if the parcel yields null in place of the value.
            return ParcelableValueResolvable(
                parcel.readParcelable<Parcelable>(
                    ParcelableValueResolvable::class.java.classLoader
                )!!
            )
        }

        override fun newArray(size: Int): Array<ParcelableValueResolvable<*>?> {
            return arrayOfNulls(size)
        }
    }
}
