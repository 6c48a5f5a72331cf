package com.quarinex.scanner.persisting.firestore.dbobjects

import android.os.Parcel
import android.os.Parcelable
import app.stats.BreedScanRecord

/**
 * Every parameter has a default, so a no-argument constructor exists.
 */
data class DBScannedBreedInfoProperties(
        val firstScanDateTime: Long = 0,
        val numScans: Int = 0) : DBObjectProperties, Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DBScannedBreedInfoProperties> = ScannedBreedInfoPropertiesCreator()
    }

    /**
     * Only the Long from getTime() of the first scan is kept.
     */
    constructor(scannedBreedInfo: BreedScanRecord) : this(scannedBreedInfo.getFirstScan().getTime(), scannedBreedInfo.getNumScans())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Long first, then Int; createFromParcel reads in this same order.
        dest.writeLong(firstScanDateTime)
        dest.writeInt(numScans)
    }

    class ScannedBreedInfoPropertiesCreator : Parcelable.Creator<DBScannedBreedInfoProperties> {
        override fun createFromParcel(source: Parcel): DBScannedBreedInfoProperties {
            return DBScannedBreedInfoProperties(source.readLong(), source.readInt())
        }

        override fun newArray(size: Int): Array<DBScannedBreedInfoProperties?> {
            return arrayOfNulls(size)
        }
    }
}
