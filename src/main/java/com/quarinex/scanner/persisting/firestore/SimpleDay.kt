/*
 * Holds a calendar day as year, zero-based Calendar month and day of month. It can be built from a
 * Date, a Calendar or UTC seconds, can be turned back into UTC midnight seconds, and is passed
 * between Android components as a Parcelable.
 */
package com.quarinex.scanner.persisting.firestore

import android.os.Parcel
import android.os.Parcelable

import java.util.Calendar
import java.util.Date

data class SimpleDay(val year: Int, val month: Int, val day: Int) : Parcelable {

    /**
     * Uses the device's default time zone, while the Long constructor uses UTC, so the same
     * instant can give different days.
     */
    constructor(date: Date) : this(Calendar.getInstance().apply { time = date })
    constructor(calendar: Calendar) : this(
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH)
    )

    // l is a UTC timestamp in seconds
    constructor(l: Long) : this(Calendar.getInstance(UTCZone).apply { timeInMillis = l * 1000 })

    // Start of the day in UTC, in seconds since the epoch
    fun toTimestamp(): Long {
        val c = Calendar.getInstance(UTCZone)
        // set does not clear milliseconds, but the division by 1000 below drops them.
        c.set(year, month, day, 0, 0, 0)
        return c.timeInMillis / 1000
    }

    override fun describeContents() = 0

    /**
     * The field order here must match the read order in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(year)
        dest.writeInt(month)
        dest.writeInt(day)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleDay> = SimpleDayCreator()
    }

    class SimpleDayCreator : Parcelable.Creator<SimpleDay> {
        override fun createFromParcel(parcel: Parcel): SimpleDay {
            return SimpleDay(parcel.readInt(), parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<SimpleDay?> = arrayOfNulls(size)
    }
}
