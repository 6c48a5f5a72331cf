/*
 * Serves an in-memory list in pages of the requested size, returning a paginator over the unserved
 * tail, and hands back remainder only once the list is used up.
 */
package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator

/** Serves [result] in chunks of the requested size, then continues with [remainder]. */
internal class PagePaginator<T>(
    private val result: List<T>,
    private val remainder: Paginator<T>?,
) : Paginator<T> {

    override suspend fun resolveNext(count: Long?): Pair<List<T>, Paginator<T>?> {
        // Null count, or a list no longer than count, returns the whole list; for example, 3 items
        // with count 5 yield all 3 plus remainder.
        if (count == null || result.size <= count) {
            return Pair(result, remainder)
        }
        // Here count is below result.size, so toInt cannot overflow; for example, 5 items with
        // count 2 yield 2 now and a paginator over the other 3.
        val head = result.subList(0, count.toInt())
        val tail = result.subList(count.toInt(), result.size)
        return Pair(head, PagePaginator(tail, remainder))
    }
}
