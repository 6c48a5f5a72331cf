package app.resolvable

import android.os.Parcelable
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.ParcelableUserEntityResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable

fun Parcelable.toParcelableResolvable(): ParcelableResolvable = ParcelableValueResolvable(this)

fun ParcelableResolvable.withUserId(id: String): ParcelableUserEntityResolvable =
        ResolvableUserEntity(this, id)


/**
 * The user id is an empty string.
 */
fun EmptyResolvable.withEmptyUserId(): ParcelableUserEntityResolvable =
        this.withUserId("")

/**
 * With a null value nothing is cached, so the wrapper resolves through the inner resolvable.
 */
fun ParcelableResolvable.withValue(value: Any? = null): ParcelableResolvable {
    val resolvable = CachingResolvable(this)
    if (value != null) {
        resolvable.cacheResolved(value)

    }
    return resolvable
}
/**
 * Wraps this resolvable in a [UriCachingResolvable].
 */
fun ParcelableResolvable.wrapResolvable(): ParcelableResolvable = UriCachingResolvable(this)

/**
 * A null receiver becomes a new EmptyResolvable, which resolves to null.
 */
fun Resolvable?.orEmpty(): Resolvable = this ?: EmptyResolvable()
