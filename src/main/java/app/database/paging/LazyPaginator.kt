package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.utils.ImageDisplayState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Paginator that resolves [resolvable] once, builds the inner paginator from the result via
 * [factory] and forwards all requests to it.
 */
internal class LazyPaginator<R, T>(
    private val resolvable: Resolvable<R>,
    private var factory: (suspend (R) -> Paginator<T>?)?,
) : Paginator<T> {
    private val mutex = Mutex()
    // Loaded once; callers wait on the mutex the first time and reuse afterwards.
    private var loader: ImageDisplayState<Paginator<T>?>? = null

    /**
     * The mutex makes concurrent first callers wait, so resolve and factory run at most once per
     * successful load.
     */
    private suspend fun loadPaginator(): Paginator<T>? = mutex.withLock {
        // If resolve or factory throws, loader stays null and factory is kept, so the next call
        // retries.
        val holder = loader ?: run {
            val value = resolvable.resolve()
            // factory is cleared only after loader is set, both under the mutex, so it is non-null
            // here.
            val paginator = if (value != null) factory!!(value) else null
            ImageDisplayState.of(paginator).also {
                loader = it
                factory = null // drop closure references once loaded
            }
        }
        holder.getNowBlocking()
    }

    override suspend fun resolveNext(count: Long?): Pair<List<T>, Paginator<T>?> {
        // A null resolved value or inner paginator ends paging with an empty page and no
        // continuation.
        val paginator = loadPaginator() ?: return Pair(emptyList(), null)
        return paginator.resolveNext(count) ?: Pair(emptyList(), null)
    }
}
