package com.quarinex.scanner.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.exceptions.BitmapLoadingFailed
import config.AppConstants
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream

/**
 * Reading and writing the app's media: uris of images and videos, asset images and bitmaps.
 * Uris without a context argument are resolved through the app context.
 */
object FileHandler {

    private val resolver: ContentResolver get() = MainApp.getAppContext().contentResolver

    /**
     * The MIME type of [uri]: the content provider's answer for content uris, otherwise the one
     * its file extension stands for. Null when neither is known.
     */
    @JvmStatic
    fun getMimeType(uri: Uri?): String? {
        uri ?: return null
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) resolver.getType(uri)?.let { return it }
        val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).ifEmpty { uri.lastPathSegment?.substringAfterLast('.', "") }
        return extension?.lowercase()?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
    }

    @JvmStatic fun isImage(uri: Uri?): Boolean = getMimeType(uri)?.startsWith("image/") == true

    @JvmStatic fun isVideo(uri: Uri?): Boolean = getMimeType(uri)?.startsWith("video/") == true

    /** The file system path of a file or media-store uri, or null when it has none. */
    @JvmStatic
    fun getRealPath(uri: Uri): String? {
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        return resolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
            val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
        }
    }

    /** Decodes the image at [uri]; throws BitmapLoadingFailed (with the IOException) when it cannot be read or decoded. */
    @JvmStatic
    fun loadBitmap(uri: Uri): Bitmap = try {
        val stream = resolver.openInputStream(uri) ?: throw FileNotFoundException("Cannot open $uri")
        stream.use { BitmapFactory.decodeStream(it) } ?: throw IOException("Cannot decode the image at $uri")
    } catch (e: IOException) {
        throw BitmapLoadingFailed("Cannot load the image at $uri", e)
    }

    /**
     * Decodes the image file at [path], subsampled by a power of two so that it is not much larger
     * than [reqWidth] x [reqHeight].
     */
    @JvmStatic
    fun loadBitmapFromPath(path: String, reqWidth: Int, reqHeight: Int): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sampleSize = 1
        while (bounds.outWidth / (sampleSize * 2) >= reqWidth && bounds.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2
        }
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?: throw IOException("Cannot decode the image at $path")
    }

    /** Decodes the asset image at [path]; null when it does not exist or cannot be decoded. */
    @JvmStatic
    fun loadBitmapFromAssets(context: Context, path: String): Bitmap? = try {
        context.assets.open(path).use { BitmapFactory.decodeStream(it) }
    } catch (e: IOException) {
        null
    }

    @JvmStatic
    fun assetExists(context: Context, path: String): Boolean = try {
        context.assets.open(path).close()
        true
    } catch (e: IOException) {
        false
    }

    /** Writes [bitmap] to [stream] in the app's image format (JPEG quality 90, or PNG). */
    @JvmStatic
    fun writeBitmap(bitmap: Bitmap, stream: OutputStream) {
        val format = if (AppConstants.imageFormat == AppConstants.ImageFormat.JPG) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG
        if (!bitmap.compress(format, 90, stream)) throw IOException("Cannot write the bitmap")
    }
}
