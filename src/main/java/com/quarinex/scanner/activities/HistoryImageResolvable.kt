/*
 * Exposes a stored history entry's high-quality image as a parcelable bitmap source, keyed only by
 * the entry id. Each resolve method first gets the entry's image resolvable through one lazy
 * lookup, then delegates to it. Once an image is found, the database is not queried again for that
 * instance. Parcelling writes just the id, so a recreated instance starts with an empty cache and
 * repeats the lookup on first use.
 */
package com.quarinex.scanner.activities

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.utils.Either

internal class HistoryImageResolvable(private val id: String) : ParcelableResolvable<Bitmap> {
    private var highQualityImage: ParcelableResolvable<Bitmap?>? = null

    fun getDatabase(): Database = MainApp.getInstance().database

    // Looks up the history entry once and caches its high-quality image.
    suspend fun loadHighQualityImage(): ParcelableResolvable<Bitmap?>? {
        // If the entry is missing or has no image, the field stays null, so every later call
        // queries the database again.
        if (highQualityImage == null) {
            val entry = getDatabase().historyEntryByID(id).resolve()
            highQualityImage = entry?.imageHighQuality()
        }
        return highQualityImage
    }

    override suspend fun resolve(): Bitmap? {
        // A missing entry or image yields null here rather than an error.
        val image = loadHighQualityImage() ?: return null
        return image.resolve()
    }

    override suspend fun toUri(): Uri? {
        val image = loadHighQualityImage() ?: return null
        return image.toUri()
    }

    override suspend fun toUriOrResolve(): Either<Uri, Bitmap?> {
        val image = loadHighQualityImage() ?: return Either.Right(null)
        // A missing image becomes Right(null), meaning no bitmap.
        return image.toUriOrResolve()
    }

    override fun resolvesTo(bitmap: Any): Boolean? {
        return super.resolvesTo(bitmap)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HistoryImageResolvable> =
            object : Parcelable.Creator<HistoryImageResolvable> {
                override fun createFromParcel(parcel: Parcel): HistoryImageResolvable =
                    HistoryImageResolvable(parcel.readString()!!)
                override fun newArray(size: Int): Array<HistoryImageResolvable?> =
                    arrayOfNulls(size)
            }
    }
}
