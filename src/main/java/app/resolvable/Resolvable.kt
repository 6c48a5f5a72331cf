/*
 * Extension helpers that wrap resolvables: turning a Parcelable value into one, attaching a user
 * id, adding cached values or URI caching, and replacing null with an empty resolvable.
 */
package app.resolvable

import android.os.Parcelable
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.ParcelableUserEntityResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable

fun <T : Parcelable> T.toParcelableResolvable(): ParcelableResolvable<T> = ParcelableValueResolvable(this)

fun <T> ParcelableResolvable<T>.withUserId(id: String): ParcelableUserEntityResolvable<T> =
        ResolvableUserEntity(this, id)


fun <T> EmptyResolvable<T>.withEmptyUserId(): ParcelableUserEntityResolvable<T> =
        this.withUserId("")

fun <T> ParcelableResolvable<T>.withValue(value: T? = null): ParcelableResolvable<T> {
    val resolvable = CachingResolvable(this)
    // With the default null, nothing is seeded and the caching wrapper is returned as is.
    if (value != null) {
        resolvable.cacheResolved(value)

    }
    return resolvable
}
/**
 * Wraps this resolvable in a [UriCachingResolvable].
 */
fun <T> ParcelableResolvable<T>.wrapResolvable(): ParcelableResolvable<T> = UriCachingResolvable(this)

/**
 * A null receiver becomes a new EmptyResolvable, so callers always get a non-null resolvable.
 */
fun <T> Resolvable<T>?.orEmpty(): Resolvable<T> = this ?: EmptyResolvable()
