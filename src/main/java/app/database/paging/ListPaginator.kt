package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator

internal class ListPaginator(private val list: List<*>, private val listIndex: Int) : Paginator {
    override suspend fun resolveNext(limit: Long?): Pair<List<*>, Paginator?> {
        if (limit == null) return list.subList(listIndex, list.size) to null

        var sameRef = false
        // E.g. size 5, index 3, limit 4: next 7 is clamped to 5, and no paginator follows that
        // final page.
        var next = listIndex + limit.toInt()
        if (next >= list.size) {
            next = list.size
            sameRef = true
        }

        val newPage = list.subList(listIndex, next)
        return newPage to if (sameRef) null else ListPaginator(list, next)
    }
}
