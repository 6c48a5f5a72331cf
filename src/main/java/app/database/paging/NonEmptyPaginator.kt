package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator

/**
 * Skips empty pages until a non-empty page is found or no pages are left.
 */
internal class NonEmptyPaginator(private val inner: Paginator) : Paginator {
    override suspend fun resolveNext(limit: Long?): Pair<List<*>, Paginator?> {
        var page = inner
        while (true) {
            // A limit of zero or below is sent as null, so an empty page cannot come from the
            // limit alone; null from let means try the next page.
            return page.resolveNext(limit.takeIf { it == null || it > 0L }).let { (list, resolvable) ->
                if (list.isEmpty()) {
                    (resolvable ?: return emptyList<Any?>() to null)
                    page = resolvable
                    return@let null
                } else list to resolvable?.let(::NonEmptyPaginator)
            } ?: continue
        }
    }
}
