package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator

internal class ListPaginator<T>(private val list: List<T>, private val listIndex: Int) : Paginator<T> {
    override suspend fun resolveNext(limit: Long?): Pair<List<T>, Paginator<T>?> {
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
