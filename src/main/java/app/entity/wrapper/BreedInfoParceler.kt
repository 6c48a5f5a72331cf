/*
 * Parcels a BreedScanRecord by wrapping its breed key, first scan date and scan count in a
 * Parcelable Wrapper, and converts the wrapper back to a record on read.
 */
package app.entity.wrapper

import android.os.Parcel
import android.os.Parcelable
import app.stats.BreedScanRecord
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import java.util.Date

object BreedInfoParceler : Parceler<BreedScanRecord> {
    override fun create(parcel: Parcel): BreedScanRecord {
        // A null parcelable at this position makes the !! throw.
        return parcel.readParcelable<Wrapper>(Wrapper::class.java.classLoader)?.toInfo()!!
    }

    override fun BreedScanRecord.write(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(Wrapper(this), 0)
    }

    /**
     * Parcelable form of a breed scan record, storing the first scan date as a timestamp.
     */
    @Parcelize
    data class Wrapper(
        private val breedKey: String,
        private val firstScannedTimestamp: Long,
        private val numScans: Int
    ): Parcelable {

        /**
         * The date is kept as epoch milliseconds: a scan at 1000 ms stores 1000, and toInfo
         * rebuilds Date(1000).
         */
        constructor(info: BreedScanRecord) : this(
            breedKey = info.breed,
            firstScannedTimestamp = info.firstScanDate.time,
            numScans = info.numScans
        )

        fun toInfo(): BreedScanRecord {
            return BreedScanRecord(
                breedKey,
                Date(firstScannedTimestamp),
                numScans
            )
        }
    }

}
