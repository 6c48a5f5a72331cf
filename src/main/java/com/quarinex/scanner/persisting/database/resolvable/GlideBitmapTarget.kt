package com.quarinex.scanner.persisting.database.resolvable

import android.graphics.drawable.Drawable
import android.net.Uri
import com.bumptech.glide.q.j.c
import kotlinx.coroutines.CompletableDeferred

/**
 * Glide target that completes the given deferred with the loaded resource,
 * or with a [LoadException] when loading fails.
 */
private class GlideBitmapTarget<T> (private val deferred: CompletableDeferred<T>, private val uri: Uri) : c<T>() {
    override fun a(errorDrawable: Drawable?) {
        // The failure passes along the uri, so whoever awaits the deferred can tell which load
        // failed.
        deferred.completeExceptionally(LoadException(uri))
    }
    override fun a(resource: T, glideAnimation: com.bumptech.glide.q.k.d<in T>?) {
        deferred.complete(resource)
    }
    /**
     * Left empty, so this override never touches the deferred.
     */
    override fun c(placeholder: Drawable?) { }

    class LoadException(uri: Uri) : Exception("Loading of uri $uri failed")
}
