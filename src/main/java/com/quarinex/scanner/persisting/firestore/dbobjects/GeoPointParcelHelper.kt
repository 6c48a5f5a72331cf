/*
 * Writes an optional GeoPoint as a presence int followed by its latitude and longitude. It reads
 * the point back in the same order.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import android.os.Parcel
import com.google.firebase.firestore.GeoPoint

/** Writes an optional [GeoPoint] to a parcel and reads it back. */
object GeoPointParcelHelper {
    fun write(point: GeoPoint?, dest: Parcel, flags: Int) {
        if (point == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(point.latitude)
            dest.writeDouble(point.longitude)
        }
    }

    /**
     * Kotlin evaluates the arguments left to right, so the first double read is the latitude, as
     * written.
     */
    fun create(parcel: Parcel): GeoPoint? =
        if (parcel.readInt() == 0) null else GeoPoint(parcel.readDouble(), parcel.readDouble())
}
