package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator

/**
 * Skips empty pages until a non-empty page is found or no pages are left.
 */
internal class NonEmptyPaginator<T>(private val inner: Paginator<T>) : Paginator<T> {
    override suspend fun resolveNext(limit: Long?): Pair<List<T>, Paginator<T>?> {
        var page = inner
        while (true) {
            // A limit of zero or below is sent as null, so an empty page cannot come from the
            // limit alone; null from let means try the next page.
            return page.resolveNext(limit.takeIf { it == null || it > 0L }).let { (list, resolvable) ->
                if (list.isEmpty()) {
                    (resolvable ?: return emptyList<T>() to null)
                    page = resolvable
                    return@let null
                } else list to resolvable?.let { NonEmptyPaginator(it) }
            } ?: continue
        }
    }
}
