package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.resolvable.Resolvable

fun List<*>.fromList(): Paginator = ListPaginator(this, 0)

/**
 * The empty starting buffer makes the first call read from the source.
 */
fun Paginator.mapBatched(exactLimit: Long?, f: (List<*>) -> List<*>): Paginator = MappedPaginator(this, exactLimit, f, emptyList<Any?>())

/**
 * stopOnEmpty is true: if this paginator ends having returned only empty pages, other is never
 * read.
 */
fun Paginator.concat(other: Paginator): Paginator = ChainedPaginator(this, other, true)

/**
 * Resolves every page with [Paginator.resolveExactly].
 */
fun Paginator.exactOnly(): Paginator = ExactPaginator(this)

/**
 * Skips empty pages
 */
fun Paginator.nonEmpty(): Paginator = NonEmptyPaginator(this)

fun Paginator.scanPages(f: (Paginator, List<*>) -> Paginator): Paginator = FilteringPaginator(this, f)

fun Paginator.buffered(): Paginator = NonNullPaginator(this)

fun Paginator.mapItems(f: (List<*>) -> List<*>): Paginator = MappingPaginator(this, f)

fun Paginator.scanItems(f: (Paginator, List<*>) -> Paginator): Paginator = SuspendMappingPaginator(this, f)

fun Paginator.prefixEmpty(): Paginator = UniqueExcludingPaginator(this, emptySet<Any?>())

fun Pair<List<*>, Paginator?>.fromPage(): Paginator = ListPaginator2(first, second)

fun Paginator.mapChunks(
    exactLimit: Long?,
    f: (List<*>) -> List<*>,
): Paginator = MappedPaginator2(this, null, exactLimit, f)

fun Resolvable<List<*>?>.fromResolvable(f: suspend (List<*>?) -> List<*>): Paginator = LazyPaginator(this, f)

/**
 * Starts counting at offset 0; at most limit items come out across all pages.
 */
fun Paginator.take(limit: Long): Paginator = LimitedPaginator(this, limit, 0L)
