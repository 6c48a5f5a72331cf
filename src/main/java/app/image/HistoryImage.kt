/*
 * Presents a history entry as a parcelable image. The placeholder comes from one classifiable
 * image when an index is set, and otherwise from the entry's high-quality bitmap; no license or
 * transformation is offered. Parceling writes the serialized entry, the title, then a presence
 * flag and an optional index, and the nested creator reads them back in that same order.
 */
package app.image

import android.os.Parcel
import android.os.Parcelable
import app.breed.ImageLicense
import com.quarinex.scanner.exceptions.BitmapLoadingFailed
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.images.Image
import com.quarinex.scanner.utils.DrawableSource
import com.quarinex.scanner.utils.ImageResult

/**
 * An [Image] backed by a [HistoryEntry], with an optional index of a classifiable image within
 * the entry.
 */
class HistoryImage(
    private val entry: HistoryEntry,
    override val title: String?,
    private val classifiableImageIndex: Int? = null
) : Image {

    override fun placeholder(): DrawableSource? {
        return try {
            if (classifiableImageIndex != null) {
                DrawableSource.fromBitmap(entry.getClassifiableImage(classifiableImageIndex))
            } else {
                // A null high-quality bitmap gives a null placeholder instead of an error.
                entry.getBitmapHighQuality()?.let(DrawableSource::fromBitmap)
            }
        } catch (exception: BitmapLoadingFailed) {
            // Loading failures are rethrown unchecked, with the original kept as the cause.
            throw RuntimeException("Could not load the history entry's image as the offline bitmap.", exception)
        }
    }

    override val license: ImageLicense? get() = null
    override fun transformation(): (suspend () -> ImageResult)? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(entry)
        dest.writeString(title)
        // A flag of 0 means no index, and a flag of 1 is followed by the index, so an index of 0
        // stays distinct from null when read back.
        if (classifiableImageIndex == null) {
            dest.writeInt(0)
            return
        }
        dest.writeInt(1)
        dest.writeInt(classifiableImageIndex)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HistoryImage> = HistoryImageCreator()
    }

    class HistoryImageCreator : Parcelable.Creator<HistoryImage> {
        override fun createFromParcel(parcel: Parcel): HistoryImage {
            val entry = parcel.readSerializable() as HistoryEntry
            val title = parcel.readString()
            val idx = if (parcel.readInt() != 0) parcel.readInt() else null
            return HistoryImage(entry, title, idx)
        }

        override fun newArray(size: Int): Array<HistoryImage?> = arrayOfNulls(size)
    }
}
