package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator

/**
 * A paginator that applies a mapping function to the items before delivering them.
 */
internal class MappingPaginator<T, R>(
    private val inner: Paginator<T>,
    private val f: (T) -> R
) : Paginator<R> {
    override suspend fun resolveNext(prevCursor: Long?): Pair<List<R>, Paginator<R>?> {
        val (items, nextPaginator) = inner.resolveNext(prevCursor)
        val mappedItems = items.map(f)
        // Rewrap so later pages are mapped too; each page keeps its inner size and order.
        val nextMappingPaginator = nextPaginator?.let { MappingPaginator(it, f) }
        return mappedItems to nextMappingPaginator
    }
}
