/*
 * Holds per-breed scan statistics, a first-scan time as a Long and a scan count, for Firestore
 * storage and for Parcel transfer. The secondary constructor builds it from a BreedScanRecord.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import android.os.Parcel
import android.os.Parcelable
import app.stats.BreedScanRecord

data class ScannedBreedInfoProperties(
        val firstScanDateTime: Long = 0,
        val numScans: Int = 0) : DBObjectProperties, Parcelable {
    @com.google.firebase.firestore.Exclude
    override fun getStability(): Int = super<DBObjectProperties>.getStability()


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScannedBreedInfoProperties> = ScannedBreedInfoPropertiesCreator()
    }

    /**
     * Takes firstScanDate.time as the stored Long and copies numScans unchanged from the record.
     */
    constructor(scannedBreedInfo: BreedScanRecord) : this(scannedBreedInfo.firstScanDate.time, scannedBreedInfo.numScans)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(firstScanDateTime)
        dest.writeInt(numScans)
    }

    class ScannedBreedInfoPropertiesCreator : Parcelable.Creator<ScannedBreedInfoProperties> {
        override fun createFromParcel(source: Parcel): ScannedBreedInfoProperties {
            // Reads the Long and then the Int, matching writeToParcel's order. Changing the order
            // on either side would misread both fields.
            return ScannedBreedInfoProperties(source.readLong(), source.readInt())
        }

        override fun newArray(size: Int): Array<ScannedBreedInfoProperties?> {
            return arrayOfNulls(size)
        }
    }
}
