/*
 * Writes a ClassificationRecognition as its breed key string followed by its confidence double,
 * and reads them back in that same order.
 */
package app.entity.wrapper

import android.os.Parcel
import com.quarinex.scanner.ai.siwalu.ClassificationRecognition
import kotlinx.parcelize.Parceler

object ClassificationRecognitionParceler : Parceler<ClassificationRecognition> {
    override fun create(parcel: Parcel): ClassificationRecognition {
        // Throws if the string read is null.
        val breedKey = parcel.readString()!!
        val confidence = parcel.readDouble()
        return ClassificationRecognition(breedKey, confidence)
    }

    override fun ClassificationRecognition.write(parcel: Parcel, flags: Int) {
        parcel.writeString(breedKey)
        parcel.writeDouble(confidence)
    }
}
