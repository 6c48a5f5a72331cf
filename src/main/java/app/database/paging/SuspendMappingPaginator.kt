package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator

/**
 * A paginator that applies a suspending mapping function to the items before delivering them.
 */
internal class SuspendMappingPaginator<T, R>(
    private val inner: Paginator<T>,
    private val f: suspend (T) -> R
) : Paginator<R> {
    override suspend fun resolveNext(prevCursor: Long?): Pair<List<R>, Paginator<R>?> {
        val (items, nextPaginator) = inner.resolveNext(prevCursor)
        // Items are mapped one after another in page order; each call may suspend before the next
        // starts.
        val mappedItems = items.map { f(it) }
        // Rewrap so every later page also runs through the same suspending mapping.
        val nextMappingPaginator = nextPaginator?.let { SuspendMappingPaginator(it, f) }
        return mappedItems to nextMappingPaginator
    }
}
