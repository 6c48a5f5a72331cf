package com.quarinex.scanner.utils

/** Shows a loading skeleton in place of content, or the content again. */
interface SkeletonActivator {
    fun setLoading(isLoading: Boolean)
}
