package com.quarinex.scanner.persisting.database.resolvable

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.quarinex.scanner.utils.Either
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.tasks.asTask

/**
 * A reference to a value of type [T] that is loaded only when asked for (from the database, the
 * storage, the local history, ...). Some values also have a uri (e.g. an image), which callers can
 * use instead of loading the value.
 */
interface Resolvable<out T> {

    /** Loads the value; null when there is none. */
    suspend fun resolve(): T?

    /** The uri of the value, or null when it has none. */
    suspend fun toUri(): Uri?

    /** The uri when there is one, otherwise the resolved value. */
    suspend fun toUriOrResolve(): Either<Uri, T?> = toUri()?.let { Either.Left(it) } ?: Either.Right(resolve())

    /**
     * Whether this resolvable refers to [obj] (an entity or an id of it); null when this cannot be
     * told without resolving.
     */
    fun resolvesTo(obj: Any): Boolean? = null

    /** [resolve] as a [Task], for Java callers. */
    fun resolveAsTask(scope: CoroutineScope): Task<out T?> = scope.async { resolve() }.asTask()

    /** [toUri] as a [Task], for Java callers. */
    fun toUriTask(scope: CoroutineScope): Task<out Uri?> = scope.async { toUri() }.asTask()
}

/**
 * A resolvable that resolves this one and converts the value with [f]. It has no uri of its own.
 */
fun <T, R> Resolvable<T>.then(f: suspend (T) -> R): Resolvable<R> {
    val inner = this
    return object : Resolvable<R> {
        override suspend fun resolve(): R? = inner.resolve()?.let { f(it) }
        override suspend fun toUri(): Uri? = null
        override fun resolvesTo(obj: Any): Boolean? = inner.resolvesTo(obj)
    }
}
