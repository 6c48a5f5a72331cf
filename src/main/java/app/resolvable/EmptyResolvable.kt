/*
 * A ParcelableResolvable that never yields anything: resolve and toUri return null, and
 * toUriOrResolve returns a Right holding null. When parcelled it writes only one int marker, and
 * the creator reads that marker back and discards it. So every unparcelled copy is a new empty
 * instance, whatever its type argument was.
 */
package app.resolvable

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.utils.Either

class EmptyResolvable<T>() : ParcelableResolvable<T> {
    override suspend fun resolve(): T? = null

    override suspend fun toUri(): Uri? {
        return null
    }

    override suspend fun toUriOrResolve(): Either<Uri, T?> {
        return Either.Right(null)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<EmptyResolvable<*>> = EmptyResolvableCreator()
    }

    class EmptyResolvableCreator : Parcelable.Creator<EmptyResolvable<*>> {

        override fun createFromParcel(parcel: Parcel): EmptyResolvable<*> {
            // Consumes the marker int written by writeToParcel so the parcel position stays
            // aligned.
            parcel.readInt()
            return EmptyResolvable<Any?>()
        }

        override fun newArray(size: Int): Array<EmptyResolvable<*>?> = arrayOfNulls(size)
    }
}
