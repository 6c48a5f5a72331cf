/*
 * Pairs a breed key with a confidence and makes the pair parcelable: writeToParcel stores the key
 * and then the confidence, and CREATOR reads them back in that order.
 */
package app.feedback

import android.os.Parcel
import android.os.Parcelable

import com.quarinex.scanner.persisting.database.entities.ClassificationRecognition

data class SimpleClassificationRecognition(
        override val breedKey: String,
        override val confidence: Double
) : ClassificationRecognition {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(breedKey)
        writeDouble(confidence)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<SimpleClassificationRecognition> {

            override fun createFromParcel(parcel: Parcel): SimpleClassificationRecognition = parcel.run {
                // The non-null assertion throws if the parcel yields no string at this position.
                SimpleClassificationRecognition(readString()!!, readDouble())
            }

            override fun newArray(size: Int): Array<SimpleClassificationRecognition?> = arrayOfNulls(size)
        }
    }
}
