package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator

/**
 * Resolves pages from [first] until it is exhausted, then from the second paginator.
 */
internal class SecondPagePaginator<T>(private val first: Paginator<T>?, private val secondPage: Paginator<T>, ) : Paginator<T> {
    override suspend fun resolveNext(limit: Long?): Pair<List<T>, Paginator<T>?> {
        return if (first == null) {
            secondPage.resolveNext(limit).let { (list, resolvable) ->
                list to resolvable?.let { SecondPagePaginator(null, it) }
            }
        } else {
            // Stays non-null even when first reports its end, so the following call moves on to
            // secondPage instead of ending.
            first.resolveNext(limit).let { (list, resolvable) ->
                list to SecondPagePaginator(resolvable, secondPage)
            }
        }
    }
}
