package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator
import kotlin.math.min

internal class MappedPaginator<S, T>(
    private val source: Paginator<S>?,
    private val exactKey: Long?,
    private val mapFunction: (List<S>) -> List<T>,
    private val buffer: List<T>
) : Paginator<T> {
    /**
     * Leftover mapped items are served before the source is read again; e.g. 5 mapped items with
     * limit 2 return 2 and keep 3 buffered.
     */
    override suspend fun resolveNext(limit: Long?): Pair<List<T>, Paginator<T>?> {
        val (list, nextSource) = if (buffer.isNotEmpty()) {
            buffer to source
        } else {
            val (sourceList, sourcePaginator) = source?.resolveExactly(exactKey)
                ?: return emptyList<T>() to null // No Source available
            mapFunction(sourceList) to sourcePaginator
        }

        val fetchCount = if (limit == null) {
            list.size
        } else {
            min(limit.toInt(), list.size)
        }
        // Always returns a paginator; once both buffer and source are spent, the next call yields
        // an empty page with no next.
        return list.subList(0, fetchCount) to MappedPaginator(nextSource, exactKey, mapFunction, list.subList(fetchCount, list.size))
    }
}
