package com.quarinex.scanner.utils

/**
 * The outcome of work done in a coroutine: the value it produced ([Success]) or the error it
 * failed with ([Failure]).
 */
sealed class CoroutineScopeHolder<out T> {
    data class Success<out T>(val value: T) : CoroutineScopeHolder<T>() {
        val result: T get() = value
    }

    data class Failure(val error: Throwable) : CoroutineScopeHolder<Nothing>() {
        val exception: Throwable get() = error
    }

    fun valueOrNull(): T? = (this as? Success)?.value
    fun getOrNull(): T? = valueOrNull()
    fun exceptionOrNull(): Throwable? = (this as? Failure)?.error
}
