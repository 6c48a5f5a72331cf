/*
 * Wraps an inner paginator and keeps only items passing a suspending predicate.
 */
package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator

/**
 * A paginator that filters results based on a predicate before delivering them.
 */
internal class FilteringPaginator<T>(
    private val inner: Paginator<T>,
    private val filterF: suspend (T) -> Boolean
) : Paginator<T> {
    override suspend fun resolveNext(prevCursor: Long?): Pair<List<T>, Paginator<T>?> {
        val (items, nextPaginator) = inner.resolveNext(prevCursor)
        val filteredItems = items.filter { filterF(it) }
        // Rewrapping keeps the filter on later pages; null ends paging, so a filtered page may be
        // empty while pages remain.
        val nextFilteringPaginator = nextPaginator?.let { FilteringPaginator(it, filterF) }
        return filteredItems to nextFilteringPaginator
    }
}
