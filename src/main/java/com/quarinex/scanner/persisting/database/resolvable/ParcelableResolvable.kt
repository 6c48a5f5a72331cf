package com.quarinex.scanner.persisting.database.resolvable

import android.os.Parcelable

/**
 * A [Resolvable] that can be passed in a [android.os.Parcel] (e.g. to another activity); it keeps
 * only what it needs to find the value again.
 */
interface ParcelableResolvable<out T> : Resolvable<T>, Parcelable
