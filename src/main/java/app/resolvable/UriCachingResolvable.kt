/*
 * Decorates a parcelable resolvable so that its uri lookup is remembered, while resolve still goes
 * to the decorated resolvable every time. toUri and toUriOrResolve share one AtomicReference
 * holding an ImageDisplayState. The first call that finds it empty asks inner and stores the
 * outcome with compareAndSet, so a later concurrent write loses and the first stored state stays.
 * Only inner is parcelled, so a copy read back from a parcel starts with an empty cache.
 */
package app.resolvable

import android.net.Uri
import android.os.Parcelable

import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.utils.Either
import com.quarinex.scanner.utils.ImageDisplayState

import java.util.concurrent.atomic.AtomicReference

/**
 * Only the [toUri] and [toUriOrResolve] methods are cached.
 *
 * @param inner The decorated resolvable.
 */
class UriCachingResolvable<T> internal constructor(private val inner: ParcelableResolvable<T>) :
    Resolvable<T> by inner, ParcelableResolvable<T> {

    /**
     * The cache for the uri.
     *
     * Filled by [toUri] and [toUriOrResolve]; null means that nothing is cached yet.
     */
    private val uriCache: AtomicReference<ImageDisplayState<Uri>?> = AtomicReference(null)

    override suspend fun toUri(): Uri? {
        val cached = uriCache.get()
        return if (cached != null) {
            cached.uri
        } else {
            // The result, null included, goes through ImageDisplayState.fromUri and is stored only
            // if no other call has filled the cache in the meantime. This call still returns
            // inner's own answer.
            inner.toUri().also {
                it as Uri?
                uriCache.compareAndSet(null, ImageDisplayState.fromUri(it))
            }
        }
    }

    override suspend fun toUriOrResolve(): Either<Uri, T?> {
        val cached = uriCache.get()
        return if (cached != null) {
            // A cached state without a uri falls back to resolve, which is delegated to inner and
            // not cached here. The return inside let leaves the function directly with Left.
            cached.uri?.let { return Either.Left(it) } ?: Either.Right(resolve())
        } else {
            // Left caches the uri as Loaded. Right caches UserRightsHolderEmpty and drops the
            // resolved value, so the next call takes the cached branch and resolves again through
            // inner.
            inner.toUriOrResolve().also {
                when (it) {
                    is Either.Left -> uriCache.compareAndSet(null, ImageDisplayState.Loaded(it.value))
                    is Either.Right -> uriCache.compareAndSet(null, ImageDisplayState.UserRightsHolderEmpty())
                }
            }
        }
    }

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeParcelable(inner, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    class UriCachingResolvableCreator : Parcelable.Creator<UriCachingResolvable<*>> {
        override fun createFromParcel(parcel: android.os.Parcel): UriCachingResolvable<*> {
            return UriCachingResolvable(parcel.readParcelable<ParcelableResolvable<Any?>>(UriCachingResolvable::class.java.classLoader)!!)
        }

        override fun newArray(size: Int): Array<UriCachingResolvable<*>?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UriCachingResolvable<*>> = UriCachingResolvableCreator()
    }
}
