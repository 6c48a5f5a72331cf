/*
 * Serves a post's bitmap from the environment's history-entry image cache when that cache has an
 * image for the post, and otherwise serves the supplied fallback after associating it with the
 * post in the cache. The three resolvable methods each repeat this choice and then delegate to the
 * chosen resolvable.
 */
package com.quarinex.scanner.persisting.firestore.database

import android.graphics.Bitmap
import android.net.Uri

import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.utils.Either

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

@Parcelize
@TypeParceler<FirestoreDatabase, FirestoreDatabase.DatabaseParceler>()
internal class CachedPostImage(
    val postID: String,
    val fallback: ParcelableResolvable<Bitmap>,
    val db: FirestoreDatabase
) : ParcelableResolvable<Bitmap> {

    // The cache is consulted anew on every call; no result is kept in a field.
    private fun cachedOrFallbackResolvable(): Resolvable<Bitmap> {
        return db.environment.historyEntryImageCache.imageForPost(postID).let { cachedImage ->
            if (cachedImage != null) {
                cachedImage
            } else {
                db.environment.historyEntryImageCache.associateImageWithPost(postID, fallback)
                fallback
            }
        }
    }

    override suspend fun resolve(): Bitmap? {
        return cachedOrFallbackResolvable().resolve()
    }

    override suspend fun toUri(): Uri? {
        return cachedOrFallbackResolvable().toUri()
    }

    override suspend fun toUriOrResolve(): Either<Uri, Bitmap?> {
        return cachedOrFallbackResolvable().toUriOrResolve()
    }
}
