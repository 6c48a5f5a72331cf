package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator

/**
 * Skips items whose hash code was already delivered on an earlier page or
 * appears earlier on the same page.
 */
internal class UniqueExcludingPaginator<T>(
    private val inner: Paginator<T>,
    private val hashSet: Set<Int>
) : Paginator<T> {
    override suspend fun resolveNext(prevCursor: Long?): Pair<List<T>, Paginator<T>?> {
        val (items, nextPaginator) = inner.resolveNext(prevCursor)
        val hashCodes = items.map { it.hashCode() }
        // Items are compared by hash code alone, not equals.
        val filtered = items.filterIndexed { index, _ -> hashCodes[index] !in hashSet }

        val seen = HashSet<Int>()
        val distinct = filtered.filter { seen.add(it.hashCode()) }.toList()

        val nextUnique = nextPaginator?.let {
            // Carry all hashes seen so far forward, e.g. set {1} plus page [1,2,2] gives {1,2}.
            UniqueExcludingPaginator(it, hashSet + hashCodes)
        }
        return distinct to nextUnique
    }
}
