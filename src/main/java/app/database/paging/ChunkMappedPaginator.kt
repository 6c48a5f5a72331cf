package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator

/**
 * Pages through [source]; each page of parents is turned into a child paginator by [f], whose
 * pages are returned in turn. The next parent page is only fetched once the current child
 * paginator is exhausted.
 */
internal class ChunkMappedPaginator<P, T>(
    private val source: Paginator<P>?,
    private val mapped: Paginator<T>?,
    private val offset: Long?,
    private val f: (List<P>) -> Paginator<T>?,
) : Paginator<T> {

    /**
     * offset is the page size requested from source. A null source or a null parent page returns
     * null.
     */
    suspend fun advance(): ChunkMappedPaginator<P, T>? {
        val parents = source?.resolveNext(offset) ?: return null
        val childPaginator = f(parents.first)
        return ChunkMappedPaginator(parents.second, childPaginator, offset, f)
    }

    override suspend fun resolveNext(count: Long?): Pair<List<T>, Paginator<T>?> {
        if (mapped == null) {
            // With no child yet, fetch a parent page first. An exhausted source yields an empty
            // page with no continuation.
            val advanced = advance() ?: return Pair(emptyList(), null)
            return advanced.resolveNext(count) ?: Pair(emptyList(), null)
        }
        val childPage = mapped.resolveNext(count)
        // Keep the same source while the child has more pages; otherwise fetch the next parent
        // page. A short child page is not topped up.
        val nextChild = when {
            childPage!!.second != null -> ChunkMappedPaginator(source, childPage.second, offset, f)
            else -> advance()
        }
        return Pair(childPage.first, nextChild)
    }
}
