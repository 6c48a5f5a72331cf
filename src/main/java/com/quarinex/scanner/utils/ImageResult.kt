/*
 * Holds an image either as a Uri or as a loaded Bitmap, and resolves a Resolvable<Bitmap?> into
 * one of the two. The resolvable yields either a Uri (Left) or a resolved bitmap (Right), and each
 * case maps to the matching subclass. The timed variants run this resolution inside withTimeout of
 * MAX_DOWNLOAD_TIME_IN_MS. They wrap the outcome in CoroutineScopeHolder.Success, or the error in
 * Failure.
 */
package com.quarinex.scanner.utils

import android.graphics.Bitmap
import android.net.Uri
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import config.AppConstants.MAX_DOWNLOAD_TIME_IN_MS
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Sealed class that either contains the [Uri] to an image or the loaded [Bitmap] of an image.
 */
sealed class ImageResult {
    class UriImage(val uri: Uri) : ImageResult() {
        override fun equals(other: Any?): Boolean {
            if (other is UriImage) {
                return other.uri == uri
            }
            return false
        }

        /**
         * Hashes the wrapped Uri so that hashCode stays consistent with equals.
         */
        override fun hashCode(): Int = uri.hashCode()
    }

    class BitmapImage(val img: Bitmap) : ImageResult() {
        override fun equals(other: Any?): Boolean {
            if (other is BitmapImage) {
                return other.img == img
            }
            return false
        }

        /**
         * Uses the bitmap's own hash so that hashCode stays consistent with equals.
         */
        override fun hashCode(): Int = img.hashCode()
    }

    companion object {
        /**
         * Returns Success only with a non-null image. A null bitmap, a timeout or a resolver error
         * each becomes a Failure.
         */
        suspend fun resolveImageResult(resolvable: Resolvable<Bitmap?>): CoroutineScopeHolder<ImageResult> {
            return try {
                CoroutineScopeHolder.Success(
                    withTimeout(MAX_DOWNLOAD_TIME_IN_MS.toLong()) {
                        return@withTimeout resolveNonNullImage(resolvable)
                    }
                )
            } catch (e: Throwable) {
                // Cancellation of the calling coroutine is rethrown so that it propagates. A
                // timeout, which is also a CancellationException, is turned into a Failure like
                // any other error.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                CoroutineScopeHolder.Failure(e)
            }
        }

    /**
     * Returns null when the resolvable produces a null bitmap, instead of throwing.
     */
    suspend fun resolveImage(resolvable: Resolvable<Bitmap?>): ImageResult? {
        return when (val result = resolvable.toUriOrResolve()) {
            is Either.Left<Uri> -> UriImage(result.value)
            is Either.Right<Bitmap?> -> result.value?.let { BitmapImage(it) }
        }
    }

    suspend fun resolveNonNullImage(resolvable: Resolvable<Bitmap?>): ImageResult {
        return when (val result = resolvable.toUriOrResolve()) {
            is Either.Left<Uri> -> UriImage(result.value)
            is Either.Right<Bitmap?> -> BitmapImage(result.value!!)
        }
    }

    /**
     * Here a null bitmap is Success(null), which is distinct from a Failure caused by a timeout or
     * an error.
     */
    suspend fun resolveImageOrFailure(resolvable: Resolvable<Bitmap?>): CoroutineScopeHolder<ImageResult?> {
        return try {
            CoroutineScopeHolder.Success(
                withTimeout(MAX_DOWNLOAD_TIME_IN_MS.toLong()) {
                    return@withTimeout resolveImage(resolvable)
                }
            )
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            CoroutineScopeHolder.Failure(e)
        }
    }

        /**
         * Behaves the same as resolveImageOrFailure: resolveImage runs under the same timeout and
         * the same cancellation handling.
         */
        suspend fun resolveImageWithTimeout(resolvable: Resolvable<Bitmap?>): CoroutineScopeHolder<ImageResult?> {
            return try {
                CoroutineScopeHolder.Success(
                    withTimeout(MAX_DOWNLOAD_TIME_IN_MS.toLong()) {
                        return@withTimeout resolveImage(resolvable)
                    }
                )
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                CoroutineScopeHolder.Failure(e)
            }
        }
    }
}
