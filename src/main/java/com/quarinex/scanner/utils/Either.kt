package com.quarinex.scanner.utils

/**
 * One of two values: [Left] or [Right]. Both sides may hold null.
 */
sealed class Either<out L, out R> {
    data class Left<out L>(val value: L) : Either<L, Nothing>()
    data class Right<out R>(val value: R) : Either<Nothing, R>()
}
