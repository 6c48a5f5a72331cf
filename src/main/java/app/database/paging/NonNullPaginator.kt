/*
 * Drops nulls from each page of a nullable-item paginator, giving non-null items.
 */
package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator

/**
 * Deliver only non-null items from another paginator.
 */
internal class NonNullPaginator<T : Any>(
    private val inner: Paginator<T?>
) : Paginator<T> {
    override suspend fun resolveNext(prevCursor: Long?): Pair<List<T>, Paginator<T>?> {
        val (items, nextPaginator) = inner.resolveNext(prevCursor)
        val nonNullItems = items.filterNotNull()
        // Rewrapping keeps null removal on later pages; a page of only nulls comes back empty.
        val nextNonNullPaginator = nextPaginator?.let { NonNullPaginator(it) }
        return nonNullItems to nextNonNullPaginator
    }
}
