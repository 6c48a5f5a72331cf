package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator

internal class ChainedPaginator<T>(private val first: Paginator<T>?, private val secondPaginator: Paginator<T>, private val stopOnEmpty: Boolean) : Paginator<T> {
    override suspend fun resolveNext(limit: Long?): Pair<List<T>, Paginator<T>?> {
        // Once the first paginator is exhausted, continue with the second one
        return if (first == null) {
            secondPaginator.resolveNext(limit).let { (list, resolvable) -> list to resolvable?.let { SecondPagePaginator(null, it) } }
        } else {
            // stopOnEmpty stays true only while every page from first was empty; if first then
            // ends, the chain ends without reading secondPaginator.
            first.resolveNext(limit).let { (list, resolvable) ->
                if (resolvable != null || !stopOnEmpty || list.isNotEmpty())
                    list to ChainedPaginator(resolvable, secondPaginator, stopOnEmpty && list.isEmpty())
                else
                    emptyList<T>() to null
            }
        }
    }
}
