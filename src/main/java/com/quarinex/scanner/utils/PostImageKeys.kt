package com.quarinex.scanner.utils

/**
 * The image a post view shows for a history entry post, from the loaded image and the loaded
 * history entry: equal keys show the same image, so the view loads it only when the key changes.
 */
object PostImageKeys {
    /** Null while the image is not loaded; an error of the entry or of the image otherwise. */
    fun <I, E> of(image: CoroutineScopeHolder<I>?, entry: CoroutineScopeHolder<E>?): ValueOrError<I>? = when {
        entry is CoroutineScopeHolder.Failure -> ValueOrError.Error(entry.error)
        image == null -> null
        image is CoroutineScopeHolder.Failure -> ValueOrError.Error(image.error)
        else -> ValueOrError.Value((image as CoroutineScopeHolder.Success<I>).value)
    }
}
