/*
 * Identifies one post-of-the-day document by a SimpleDay and a language string. It supplies the
 * Firestore reference, the class the stored properties deserialize into, and how to wrap those
 * properties into a DBPostOfTheDay. It can also cross Parcel boundaries: writeToParcel emits the
 * day and then the language, and DayResolvableCreator reads them back in that same order.
 */
package com.quarinex.scanner.persisting.firestore.resolvable

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.firestore.PostOfTheDayPaths
import com.quarinex.scanner.persisting.firestore.SimpleDay
import com.quarinex.scanner.persisting.firestore.documentReference
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostOfTheDay
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostOfTheDayProperties

class DayResolvable(
    val day: SimpleDay,
    val lang: String
) :
    FirebaseObjectResolvable<DBPostOfTheDayProperties, DBPostOfTheDay> {
    /**
     * The reference comes from PostOfTheDayPaths with the (day, lang) pair as its key and is
     * rebuilt on every access.
     */
    override val dbDocument: DocumentReference get() =
        documentReference(PostOfTheDayPaths, Pair(day, lang))

    override val targetPropertyClass: Class<DBPostOfTheDayProperties> get() =
        DBPostOfTheDayProperties::class.java

    override fun propertiesToObject(prop: DBPostOfTheDayProperties): DBPostOfTheDay =
        DBPostOfTheDay(day, lang, prop)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Order matters: createFromParcel reads the SimpleDay first and then the string.
        day.writeToParcel(dest, flags)
        dest.writeString(lang)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DayResolvable> = DayResolvableCreator()
    }

    class DayResolvableCreator : Parcelable.Creator<DayResolvable> {
        override fun createFromParcel(p: Parcel): DayResolvable {
            val day = SimpleDay.CREATOR.createFromParcel(p)
            // The !! throws if the parcel held a null language.
            val lang = p.readString()!!
            return DayResolvable(
                day,
                lang
            )
        }

        override fun newArray(size: Int): Array<DayResolvable?> {
            return arrayOfNulls(size)
        }
    }

}
