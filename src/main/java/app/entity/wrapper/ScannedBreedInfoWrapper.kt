/*
 * Presents a BreedScanRecord as ScannedBreedInfo, reading breed, first scan date and scan count
 * from the record on each access, and lets it travel in a Parcel.
 */
package app.entity.wrapper

import android.os.Parcel
import android.os.Parcelable
import app.stats.BreedScanRecord
import com.quarinex.scanner.persisting.database.entities.ScannedBreedInfo
import java.util.Date

internal class ScannedBreedInfoWrapper(
    private val inner: BreedScanRecord
) : ScannedBreedInfo, Parcelable {

    override val breedKey: String get() = inner.breed

    override val firstScanDateTime: Date get() = inner.firstScanDate

    override val numScans: Int get() = inner.numScans

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // with brings BreedInfoParceler's write extension into scope; createFromParcel depends on
        // BreedInfoParceler.create reading back what this writes.
        with(BreedInfoParceler) { inner.write(dest, flags) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ScannedBreedInfoWrapper> {
        override fun createFromParcel(parcel: Parcel): ScannedBreedInfoWrapper {
            return ScannedBreedInfoWrapper(BreedInfoParceler.create(parcel))
        }

        override fun newArray(size: Int): Array<ScannedBreedInfoWrapper?> {
            return arrayOfNulls(size)
        }
    }
}
