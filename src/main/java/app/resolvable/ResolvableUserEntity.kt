/*
 * Pairs a parcelable resolvable with a string id. Resolving and uri lookups pass through Kotlin
 * delegation to inner. resolvesTo is taken from the ParcelableUserEntityResolvable default rather
 * than from inner. writeToParcel stores inner and then the id, and CREATOR reads them back in that
 * same order.
 */
package app.resolvable

import android.os.Parcelable

import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.ParcelableUserEntityResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable

/**
 * Wraps a resolvable and attaches a user id. Everything except parcelling and resolvesTo is delegated to inner.
 */
class ResolvableUserEntity<T>(private val inner: ParcelableResolvable<T>, override val id: String) : Resolvable<T> by inner,
    ParcelableUserEntityResolvable<T> {

    /** Told by the user id, as [ParcelableUserEntityResolvable] tells it. */
    override fun resolvesTo(obj: Any): Boolean? = super<ParcelableUserEntityResolvable>.resolvesTo(obj)

    /**
     * Order matters: createFromParcel reads the inner resolvable first and the id second.
     */
    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeParcelable(inner, flags)
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResolvableUserEntity<*>> {
        override fun createFromParcel(parcel: android.os.Parcel): ResolvableUserEntity<*> {
            // Both reads are asserted non-null, so a parcel that lacks either part throws here.
            return ResolvableUserEntity(
                parcel.readParcelable<ParcelableResolvable<Any?>>(ResolvableUserEntity::class.java.classLoader)!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ResolvableUserEntity<*>?> {
            return arrayOfNulls(size)
        }
    }
}
