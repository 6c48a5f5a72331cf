package app.image

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.quarinex.scanner.MainApp
import java.io.IOException

/** Turns images upright as their file's EXIF orientation tells. */
object ImageOrientation {

    /**
     * [bitmap], decoded from the image at [uri], turned upright; itself when it is upright already.
     * [bitmapAlreadyInUse] tells that [bitmap] is the caller's own working copy: it is then
     * recycled here once the turned copy exists. Throws when the orientation cannot be read.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun correctOrientation(bitmap: Bitmap, uri: Uri, bitmapAlreadyInUse: Boolean): Bitmap {
        val stream = MainApp.getAppContext().contentResolver.openInputStream(uri)
            ?: throw IOException("Cannot open $uri")
        val rotation = stream.use { ExifInterface(it).rotationDegrees }
        if (rotation == 0) return bitmap
        val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
        val upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        if (bitmapAlreadyInUse && upright != bitmap) bitmap.recycle()
        return upright
    }
}
