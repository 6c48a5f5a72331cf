/*
 * Turns stored profile image properties into a color value and a resolvable bitmap.
 * imageResolvable first tries an image hash, then an http or https URL. If neither applies, it
 * falls back to a solid color image built from colorAsInt.
 */
package com.quarinex.scanner.persisting.firestore.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import app.resolvable.UriResolvable
import app.resolvable.toParcelableResolvable
import app.user.BaseUser
import app.user.createColorImage
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.firestore.database.DownAndUploadTaskManager
import com.quarinex.scanner.persisting.firestore.dbobjects.ProfileImageProperties
import com.quarinex.scanner.persisting.firestore.resolvable.UserImageResolvable
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.tag

fun ProfileImageProperties.colorAsInt(): Int =
    try {
        Color.parseColor(color)
    } catch (e: Exception) {
        // Only these two parse failures are logged and replaced by a random color, so the result
        // can differ between calls for the same bad value. Any other exception propagates.
        if (e is IllegalArgumentException || e is StringIndexOutOfBoundsException) {
            Logger.error(this.tag(), IllegalArgumentException("Could not parse profile image color ('$color')."))
            BaseUser.randomColor()
        } else {
            throw e
        }
    }

fun ProfileImageProperties.imageResolvable(
    taskManager: DownAndUploadTaskManager,
    ctx: Context
): ParcelableResolvable<Bitmap> {
    // When a hash is present it wins, and the URL and color are never consulted.
    imageHash?.run {
        return UserImageResolvable(this, taskManager)
    }
    // An empty URL is skipped like a missing one. Any scheme other than http or https is logged
    // and falls through to the color image.
    imageURL?.takeIf { it.isNotEmpty() }?.run {
        val uri = Uri.parse(this)
        if (uri.scheme == "http" || uri.scheme == "https")
            return UriResolvable(uri)
        else
            Logger.warn(this@imageResolvable.tag(), "Invalid profile image url $this - ignoring")
    }
    return createColorImage(colorAsInt(), ctx).toParcelableResolvable()
}
