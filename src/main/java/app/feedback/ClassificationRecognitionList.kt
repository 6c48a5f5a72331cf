/*
 * An empty recognition list that carries only a confidence value. Every query answers with a
 * single "nothing" recognition built from that confidence, and parceling writes and reads just
 * that one double.
 */
package app.feedback

import android.os.Parcel
import android.os.Parcelable
import com.quarinex.scanner.persisting.database.entities.ClassificationRecognition
import com.quarinex.scanner.persisting.database.entities.RecognitionResultList

class ClassificationRecognitionList(private val confidence: Double) :
    List<ClassificationRecognition> by emptyList(),
    RecognitionResultList,
    Parcelable {

    /**
     * A new SimpleClassificationRecognition is created on each call, so repeated calls return
     * distinct objects with the same label and confidence.
     */
    override fun isNothing(): ClassificationRecognition? = SimpleClassificationRecognition("nothing", confidence)

    override fun bestGuess(): ClassificationRecognition = isNothing()!!
    /**
     * Both filters return this same instance, so the nothing result and its confidence pass
     * through unchanged.
     */
    override fun closedWorld(): RecognitionResultList = this
    override fun nonHuman(): RecognitionResultList = this

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        confidence.let { dest.writeDouble(it) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ClassificationRecognitionList> {
            override fun createFromParcel(parcel: Parcel): ClassificationRecognitionList {

                return ClassificationRecognitionList(parcel.readDouble())
            }

            override fun newArray(size: Int): Array<ClassificationRecognitionList?> = arrayOfNulls(size)
        }
    }

}
