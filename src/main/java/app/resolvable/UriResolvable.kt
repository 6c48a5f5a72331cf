/*
 * Turns a Uri into a resolvable whose value is a Bitmap. toUri hands the Uri back at once, and
 * resolve loads the image through Glide, using the application instance as context. Only the Uri
 * is parcelled, so CREATOR rebuilds the resolvable from it alone.
 */
package app.resolvable

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcelable

import com.bumptech.glide.Glide
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.utils.TransformationUtils

import kotlinx.coroutines.coroutineScope

/**
 * A resolvable that resolves to a bitmap loaded with Glide from a [Uri].
 *
 * @param uri The uri of the image.
 */
class UriResolvable(val uri: Uri) : ParcelableResolvable<Bitmap> {

    override suspend fun resolve(): Bitmap? {
        // coroutineScope returns only once the load inside it has finished, and a failure inside
        // it propagates to the caller.
        return coroutineScope {
            val context = MainApp.getInstance()
            TransformationUtils.loadBitmap(Glide.with(context).asBitmap(), uri)
        }
    }

    override suspend fun toUri(): Uri? {
        return uri
    }

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UriResolvable> {
        override fun createFromParcel(parcel: android.os.Parcel): UriResolvable {
            return UriResolvable(parcel.readParcelable(UriResolvable::class.java.classLoader)!!)
        }

        override fun newArray(size: Int): Array<UriResolvable?> {
            return arrayOfNulls(size)
        }
    }
}
