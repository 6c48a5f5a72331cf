package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator

internal class ExactPaginator(private val inner: Paginator) : Paginator {
    override suspend fun resolveNext(limit: Long?): Pair<List<*>, Paginator?> {
        // Wrapping the next paginator keeps every later page exact too.
        return inner.resolveExactly(limit).let { (l, r) -> l to r?.let(::ExactPaginator) }
    }
}
