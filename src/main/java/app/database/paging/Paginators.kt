package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.resolvable.Resolvable

fun <T> List<T>.fromList(): Paginator<T> = ListPaginator(this, 0)

/** A paginator without items. */
fun <T> EmptyPaginator(): Paginator<T> = ListPaginator(emptyList(), 0)

/**
 * The empty starting buffer makes the first call read from the source.
 */
fun <S, T> Paginator<S>.mapBatched(exactLimit: Long?, f: (List<S>) -> List<T>): Paginator<T> = MappedPaginator(this, exactLimit, f, emptyList())

/**
 * stopOnEmpty is true: if this paginator ends having returned only empty pages, other is never
 * read.
 */
fun <T> Paginator<T>.concat(other: Paginator<T>): Paginator<T> = ChainedPaginator(this, other, true)

/**
 * Resolves every page with [Paginator.resolveExactly].
 */
fun <T> Paginator<T>.exactOnly(): Paginator<T> = ExactPaginator(this)

/**
 * Skips empty pages
 */
fun <T> Paginator<T>.nonEmpty(): Paginator<T> = NonEmptyPaginator(this)

fun <T> Paginator<T>.scanPages(f: suspend (T) -> Boolean): Paginator<T> = FilteringPaginator(this, f)

fun <T : Any> Paginator<T?>.buffered(): Paginator<T> = NonNullPaginator(this)

fun <T, R> Paginator<T>.mapItems(f: (T) -> R): Paginator<R> = MappingPaginator(this, f)

fun <T, R> Paginator<T>.scanItems(f: suspend (T) -> R): Paginator<R> = SuspendMappingPaginator(this, f)

fun <T> Paginator<T>.prefixEmpty(): Paginator<T> = UniqueExcludingPaginator(this, emptySet())

fun <T> Pair<List<T>, Paginator<T>?>.fromPage(): Paginator<T> = PagePaginator(first, second)

fun <P, T> Paginator<P>.mapChunks(
    exactLimit: Long?,
    f: (List<P>) -> Paginator<T>?,
): Paginator<T> = ChunkMappedPaginator(this, null, exactLimit, f)

fun <R, T> Resolvable<R>.fromResolvable(f: suspend (R) -> Paginator<T>?): Paginator<T> = LazyPaginator(this, f)

/**
 * Starts counting at offset 0; at most limit items come out across all pages.
 */
fun <T> Paginator<T>.take(limit: Long): Paginator<T> = LimitedPaginator(this, limit, 0L)
