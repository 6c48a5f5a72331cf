/*
 * Three kinds of feedback that can travel in an Android Parcel. FalseFeedback carries the data of
 * a wrong result, while TrueFeedback and UnknownFeedback are singletons holding no data. Each type
 * writes its fields in a fixed order, and its CREATOR reads them back in that same order, so
 * adding or reordering a field means changing both sides together. Booleans travel as ints, and
 * any non-zero value reads back as true.
 */
package app.feedback

import android.os.Parcel
import android.os.Parcelable

sealed class Feedback : Parcelable {

    data class FalseFeedback(
            val allRealBreedsSupported: Boolean,
            val appVersionCode: Int,
            val matchingScore: Double,
            val realBreeds: Map<Int, String?>,
            val uploadImage: Boolean,
            val generatedByPost: Boolean
    ) : Feedback() {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
            writeInt(if (allRealBreedsSupported) 1 else 0)
            writeInt(appVersionCode)
            writeDouble(matchingScore)
            // The entry count goes first so createFromParcel knows how many int/string pairs
            // follow; for example, two entries write 2, then key, value, key, value.
            writeInt(realBreeds.size)
            realBreeds.forEach { (name, confidence) ->
                writeInt(name)
                writeString(confidence)
            }
            writeInt(if (uploadImage) 1 else 0)
            writeInt(if (generatedByPost) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<FalseFeedback> {

                override fun createFromParcel(parcel: Parcel): FalseFeedback = parcel.run {
                    FalseFeedback(
                            allRealBreedsSupported = readInt() != 0,
                            appVersionCode = readInt(),
                            matchingScore = readDouble(),
                            realBreeds = mutableMapOf<Int, String?>().apply {
                                // Reads as many key/value pairs as the count written by
                                // writeToParcel. mutableMapOf keeps them in read order, and a null
                                // value string comes back as null.
                                repeat(readInt()) {
                                    put(readInt(), readString())
                                }
                            },
                            uploadImage = readInt() != 0,
                            generatedByPost = readInt() != 0
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<FalseFeedback>(size)
            }
        }
    }

    object TrueFeedback : Feedback() {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)  // marker value, read back and ignored in createFromParcel
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<TrueFeedback> {

            override fun createFromParcel(parcel: Parcel): TrueFeedback {
                parcel.readInt()
                // Returns the one shared object rather than a new instance, so identity checks
                // against TrueFeedback still hold after unparcelling.
                return TrueFeedback
            }

            override fun newArray(size: Int) = arrayOfNulls<TrueFeedback>(size)
        }
    }

    object UnknownFeedback : Feedback() {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)  // marker value, read back and ignored in createFromParcel
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<UnknownFeedback> {

            override fun createFromParcel(parcel: Parcel): UnknownFeedback {
                parcel.readInt()
                return UnknownFeedback
            }

            override fun newArray(size: Int) = arrayOfNulls<UnknownFeedback>(size)
        }
    }
}
