package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator

internal class ExactPaginator<T>(private val inner: Paginator<T>) : Paginator<T> {
    override suspend fun resolveNext(limit: Long?): Pair<List<T>, Paginator<T>?> {
        // Wrapping the next paginator keeps every later page exact too.
        return inner.resolveExactly(limit).let { (l, r) -> l to r?.let { ExactPaginator(it) } }
    }
}
