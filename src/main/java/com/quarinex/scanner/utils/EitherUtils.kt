package com.quarinex.scanner.utils

object EitherUtils {
    /**
     * Left with [left] when it is not null, otherwise Right with [right].
     */
    @JvmStatic
    fun <L, R> combine(left: L?, right: R): Either<L, R> =
        if (left != null) Either.Left(left) else Either.Right(right)
}
