package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator
import kotlin.math.min

internal class LimitedPaginator<T>(
    private val inner: Paginator<T>,
    private val limit: Long,
    private val offset: Long,
) : Paginator<T> {
    override suspend fun resolveNext(limit: Long?): Pair<List<T>, Paginator<T>?> {
        // The caller's limit is capped by what remains; e.g. limit 10, offset 7, caller 5 requests
        // 3.
        val nextLimit = if (limit != null) min(limit, this.limit - offset) else this.limit - offset

        if (nextLimit == 0L) {
            return emptyList<T>() to null
        }

        val (list, resolvable) = inner.resolveNext(nextLimit)
        val nextOffset = offset + list.size
        // Stops once the running total reaches limit or inner ends.
        return list to if (resolvable != null && nextOffset < this.limit) {
            LimitedPaginator(resolvable, this.limit, nextOffset)
        } else {
            null
        }
    }
}
