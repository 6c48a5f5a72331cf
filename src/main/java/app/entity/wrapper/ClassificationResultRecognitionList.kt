/*
 * Adapts a classification result into a read-only list of ClassificationRecognition that also
 * answers the RecognitionResultList queries and can travel in a Parcel. List access and the
 * closedWorld/nonHuman filters go to the ReadOnlyRecognitionList. The best-guess,
 * closed-world-for-human and result type queries are read from the wrapped ClassificationResult,
 * converted on each call.
 */
package app.entity.wrapper

import android.os.Parcel
import android.os.Parcelable
import com.quarinex.scanner.ai.siwalu.BreedResultCategory
import com.quarinex.scanner.ai.siwalu.ClassificationResult
import com.quarinex.scanner.ai.siwalu.ClassificationResultFiltered
import com.quarinex.scanner.persisting.database.entities.ClassificationRecognition
import com.quarinex.scanner.persisting.database.entities.RecognitionResultList

/**
 * An immutable wrapper around a [ClassificationResult] object.
 * This class provides a read-only view of the underlying recognition results
 * and is not meant to be used for modifications.
 *
 * @param inner The classification result to wrap.
 * @param wrapper The read-only list of recognitions.
 * */
internal class ClassificationResultRecognitionList(
    private val inner: ClassificationResult,
    private val wrapper: ReadOnlyRecognitionList
) : List<ClassificationRecognition> by wrapper, RecognitionResultList, Parcelable {

    /**
     * The platform finds this factory by the CREATOR name; newArray only allocates null slots.
     */
    companion object CREATOR : Parcelable.Creator<ClassificationResultRecognitionList> {
        override fun createFromParcel(parcel: Parcel): ClassificationResultRecognitionList {
            // Reads follow writeToParcel's order, the serialized result first and then the list;
            // reading in another order would make this cast fail.
            val result = parcel.readSerializable() as ClassificationResult
            // The `!!` throws NullPointerException if the parcel held a null list here.
            val recognitions = parcel.readParcelable<ReadOnlyRecognitionList>(ReadOnlyRecognitionList::class.java.classLoader)!!
            return ClassificationResultRecognitionList(result, recognitions)
        }

        override fun newArray(size: Int): Array<ClassificationResultRecognitionList?> {
            return arrayOfNulls(size)
        }
    }

    override fun get(index: Int): ClassificationRecognition = wrapper[index]
    /**
     * Comes from the wrapped result, not from the list, and is converted again on every call.
     */
    override fun bestGuess(): ClassificationRecognition = inner.bestGuess.toClassificationRecognition()
    override fun closedWorld(): RecognitionResultList = wrapper.closedWorld()
    override fun contains(element: ClassificationRecognition): Boolean = wrapper.contains(element)
    override fun containsAll(elements: Collection<ClassificationRecognition>): Boolean = wrapper.containsAll(elements)
    override fun describeContents(): Int = 0
    override fun indexOf(element: ClassificationRecognition): Int = wrapper.indexOf(element)
    override fun lastIndexOf(element: ClassificationRecognition): Int = wrapper.lastIndexOf(element)
    override fun isEmpty(): Boolean = wrapper.isEmpty()
    override fun iterator(): Iterator<ClassificationRecognition> = wrapper.iterator()
    override fun listIterator(): ListIterator<ClassificationRecognition> = wrapper.listIterator()
    override fun listIterator(index: Int): ListIterator<ClassificationRecognition> = wrapper.listIterator(index)
    override fun mostSimilarClosedWorldForHuman(): ClassificationRecognition =
        inner.mostSimilarClosedWorldForHuman.toClassificationRecognition()

    override fun mostSimilarClosedWorldForHumanOrBestGuess(): ClassificationRecognition =
        inner.mostSimilarClosedWorldForHumanOrBestGuess.toClassificationRecognition()

    override fun nonHuman(): RecognitionResultList = wrapper.nonHuman()
    override fun resultType(): BreedResultCategory = inner.type
    override val size: Int
        get() = wrapper.size
    /**
     * Returns this list unchanged in its stored order; nothing is sorted here.
     */
    override fun sortedByConfidence(): List<ClassificationRecognition> = this
    override fun subList(fromIndex: Int, toIndex: Int): List<ClassificationRecognition> = wrapper.subList(fromIndex, toIndex)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The result is written as Serializable and the list as Parcelable, in the order
        // createFromParcel reads them.
        dest.writeSerializable(inner)
        dest.writeParcelable(wrapper, flags)
    }

    /**
     * Builds the list by converting each recognition of the filtered result in order, so index i
     * here matches inner.recognitions[i]; no recognitions gives an empty list. The filtered result
     * is kept as inner for the best-guess queries.
     */
    internal constructor(
        inner: ClassificationResultFiltered
    ) : this(
            inner,
            ReadOnlyRecognitionList(
                    inner.recognitions.map { it.toClassificationRecognition() }
            )
    )
}
