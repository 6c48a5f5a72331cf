package com.quarinex.scanner.utils

/**
 * A loaded [Value] or the [Error] that loading it ended with.
 */
sealed class ValueOrError<out T> {
    data class Value<out T>(val value: T) : ValueOrError<T>()
    data class Error(val error: Throwable) : ValueOrError<Nothing>()

    fun valueOrNull(): T? = (this as? Value)?.value
    fun getOrNull(): T? = valueOrNull()
    fun exceptionOrNull(): Throwable? = (this as? Error)?.error
}
