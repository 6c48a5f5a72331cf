package app.resolvable

import android.net.Uri
import android.os.Parcelable

import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.utils.Either
import com.quarinex.scanner.utils.EitherUtils
import com.quarinex.scanner.utils.ImageDisplayState

import java.util.concurrent.atomic.AtomicReference

/**
 * A resolvable decorator that caches the result of the [resolve] and [toUri] method.
 * [toUriOrResolve] answers from these caches and fills them as well.
 *
 * @param inner The decorated resolvable.
 */
class CachingResolvable<T> internal constructor(private val inner: ParcelableResolvable<T>) : Resolvable<T> by inner,
    ParcelableResolvable<T> {

    /**
     * The cache for the resolved value.
     *
     * Null means that nothing is cached yet.
     */
    private val resolvedCache: AtomicReference<T?> = AtomicReference(null)

    /**
     * The cache for the uri.
     *
     * Filled by [toUri] and [toUriOrResolve]; null means that nothing is cached yet.
     */
    private val uriCache: AtomicReference<ImageDisplayState<Uri>?> = AtomicReference(null)

    /**
     * Tries to cache [resolved] as the resolved value for this resolvable.
     *
     * If the resolved value is already cached, this method does nothing.
     */
    internal fun cacheResolved(resolved: T?) {
        // First writer wins: a value already cached is never replaced. Passing null leaves the
        // cache empty.
        resolvedCache.compareAndSet(null, resolved)
    }

    override suspend fun resolve(): T? {
        // A null result is indistinguishable from an empty cache, so it is never cached and
        // inner.resolve() runs again on every call. Concurrent callers may each resolve, and only
        // the first result is stored.
        return resolvedCache.get() ?: inner.resolve().also { resolvedCache.compareAndSet(null, it) }
    }

    override suspend fun toUri(): Uri? {
        val cached = uriCache.get()
        return if (cached != null) {
            cached.uri
        } else {
            // Throws ClassCastException if inner returns something other than a Uri. A null uri
            // still gets a cached state, so inner.toUri() is not asked again.
            inner.toUri().also { it as Uri?
                uriCache.compareAndSet(null, ImageDisplayState.fromUri(it)) }
        }
    }

    /**
     * Answers from the caches where possible and fills them from the decorated resolvable otherwise.
     */
    override suspend fun toUriOrResolve(): Either<Uri, T?> {
        val cached = uriCache.get()
        return if (cached != null) {
            // A cached state without a uri falls back to resolve(), which answers from
            // resolvedCache where it can.
            cached.uri?.let { Either.Left(it) } ?: Either.Right(resolve())
        } else {
            val resolvedCacheCached = resolvedCache.get()
            if (resolvedCacheCached != null) {
                // The resolved value is already cached, so only the uri still has to be looked up.
                EitherUtils.combine(toUri(), resolvedCacheCached)
            } else {
                inner.toUriOrResolve().also {
                    // Update caches
                    when (it) {
                        is Either.Left -> uriCache.compareAndSet(null, ImageDisplayState.Loaded(it.value))
                        is Either.Right -> {
                            // Inner answered with a value instead of a uri, so the uri state and
                            // the resolved value are cached together.
                            uriCache.compareAndSet(null, ImageDisplayState.UserRightsHolderEmpty())
                            resolvedCache.compareAndSet(null, it.value)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only inner is parcelled. Both caches start empty again after unparcelling.
     */
    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeParcelable(inner, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    class CachingResolvableCreator : Parcelable.Creator<CachingResolvable<*>> {
        override fun createFromParcel(parcel: android.os.Parcel): CachingResolvable<*> {
            return CachingResolvable(parcel.readParcelable<ParcelableResolvable<Any?>>(CachingResolvable::class.java.classLoader)!!)
        }

        override fun newArray(size: Int): Array<CachingResolvable<*>?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CachingResolvable<*>> = CachingResolvableCreator()
    }
}
