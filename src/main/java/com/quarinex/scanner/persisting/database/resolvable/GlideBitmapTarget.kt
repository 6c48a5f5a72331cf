package com.quarinex.scanner.persisting.database.resolvable

import android.graphics.drawable.Drawable
import android.net.Uri
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.coroutines.CompletableDeferred

/**
 * Glide target that completes the given deferred with the loaded resource,
 * or with a [LoadException] when loading fails.
 */
private class GlideBitmapTarget<T : Any> (private val deferred: CompletableDeferred<T>, private val uri: Uri) : CustomTarget<T>() {
    override fun onLoadFailed(errorDrawable: Drawable?) {
        // The failure passes along the uri, so whoever awaits the deferred can tell which load
        // failed.
        deferred.completeExceptionally(LoadException(uri))
    }
    override fun onResourceReady(resource: T, glideAnimation: Transition<in T>?) {
        deferred.complete(resource)
    }
    /**
     * Left empty, so this override never touches the deferred.
     */
    override fun onLoadCleared(placeholder: Drawable?) { }

    class LoadException(uri: Uri) : Exception("Loading of uri $uri failed")
}
