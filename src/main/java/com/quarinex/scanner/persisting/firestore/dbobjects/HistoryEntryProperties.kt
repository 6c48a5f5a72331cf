/*
 * HistoryEntryProperties holds the fields of a history entry as stored in Firestore, and it
 * flattens them into an Android Parcel and rebuilds them from one. The nested Feedback,
 * Recognition and RecognitionEntry types each write their own fields, and the outer writeToParcel
 * calls them inline, with no length or type header. Because a Parcel carries no field names, each
 * CREATOR has to read values in exactly the order its writeToParcel wrote them. A nullable value
 * is written as a presence int, 0 for null or 1 followed by the value. fieldsToSave exposes the
 * merge list, which is built from the names in HistoryEntryFieldNames.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName

/**
 * The properties of a history entry.
 *
 * @param feedback The feedback for the history entry as an embedded object.
 * @param isDeleted Whether the history entry is deleted or not, false by default.
 * @param nClassifiableImages The number of classifiable images in the history entry, 0 by default.
 * @param recognitions The recognitions associated with this history entry.
 */
data class HistoryEntryProperties(
    val feedback: Feedback = Feedback(),
    @get:PropertyName("isDeleted")
    val isDeleted: kotlin.Boolean = false,
    @get:PropertyName("nClassifiableImages")
    val nClassifiableImages: Int = 0,
    val originalCroppedImageURLString: String = "",
    val templateTimestamp: Long = 0L,
    val timestamp: Long = 0L,
    val inputMediaHasBeenProcessed: Boolean = false,
    @get:PropertyName("isPublic")
    val isPublic: kotlin.Boolean? = null,
    val recognitions: List<RecognitionEntry> = emptyList(),
): DBObjectProperties, Parcelable {

    /**
     * Every field except resultFeedback is nullable, so each one gets a presence int before its
     * value. For example, appVersionCode = 42 writes 1 and then 42, while null writes only 0.
     */
    data class Feedback(
        val resultFeedback: String = "",
        val allRealBreedsSupported: kotlin.Boolean? = null,
        val appVersionCode: Int? = null,
        val matchingScore: Double? = null,
        val realBreeds: kotlin.collections.Map<String, String>? = null,
        val uploadImage: kotlin.Boolean? = null,
        val generatedByPost: kotlin.Boolean? = null
    ): Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(resultFeedback)
            // A Boolean is stored as a pair of ints. For example, false writes 1 and then 0, and
            // the reader sees the non-zero flag, reads 0 and yields false.
            if (allRealBreedsSupported == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(if (allRealBreedsSupported) 1 else 0)
            }
            if (appVersionCode == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(appVersionCode)
            }
            if (matchingScore == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeDouble(matchingScore)
            }
            // The map is written as a presence flag, then its size, then key and value strings in
            // iteration order. For example, {"a" to "b"} writes 1, 1, "a", "b".
            if (realBreeds == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(realBreeds.size)
                realBreeds.forEach { (t, u) ->
                    dest.writeString(t)
                    dest.writeString(u)
                }
            }
            if (uploadImage == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(if (uploadImage) 1 else 0)
            }
            if (generatedByPost == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(if (generatedByPost) 1 else 0)
            }
        }

        override fun toString(): String =
            "Feedback(resultFeedback=$resultFeedback, allRealBreedsSupported=$allRealBreedsSupported" +
                ", appVersionCode=$appVersionCode, matchingScore=$matchingScore, realBreeds=" +
                "$realBreeds, uploadImage=$uploadImage, generatedByPost=$generatedByPost)"

        /**
         * Kotlin evaluates the named arguments in the order they are written, so each presence int
         * is consumed before its value and the reads follow the write order in writeToParcel.
         */
        companion object CREATOR: Parcelable.Creator<Feedback> {
            override fun createFromParcel(parcel: Parcel): Feedback {
                return Feedback(
                    resultFeedback = parcel.readString()!!,
                    allRealBreedsSupported = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    appVersionCode = if (parcel.readInt() == 0) null else parcel.readInt(),
                    matchingScore = if (parcel.readInt() == 0) null else parcel.readDouble(),
                    realBreeds = if (parcel.readInt() == 0) null else {
                        val size = parcel.readInt()
                        // A LinkedHashMap keeps the entries in the order they were written. Its
                        // initial capacity is taken from the size that was read from the parcel.
                        val map: LinkedHashMap<String?, String?> = LinkedHashMap(size)
                        for (i in 0 until size) {
                            val key = parcel.readString()
                            val value = parcel.readString()
                            map[key] = value
                        }
                        // Entries are taken as read, without checking them for null.
                        @Suppress("UNCHECKED_CAST")
                        (map as kotlin.collections.Map<String, String>)
                    },
                    uploadImage = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    generatedByPost = if (parcel.readInt() == 0) null else parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Feedback?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Exclude
    override fun getStability(): Int = super<DBObjectProperties>.getStability()

    /**
     * The getter builds a new list on each access, because FIELDS_FOR_MERGING is itself a computed
     * property.
     */
    override val fieldsToSave: List<String>? get() = MergeFields.FIELDS_FOR_MERGING

    /**
     * The list has eight names, one for each constructor property except isPublic.
     */
    object MergeFields {
        // The fields that should be merged when saving the history entry.
        // This does NOT include the isPublic field.
        val FIELDS_FOR_MERGING: List<String>
            get() = listOf(
                HistoryEntryFieldNames.FEEDBACK,
                HistoryEntryFieldNames.IS_DELETED,
                HistoryEntryFieldNames.N_CLASSIFIABLE_IMAGES,
                HistoryEntryFieldNames.ORIGINAL_CROPPED_IMAGE_URL_STRING,
                HistoryEntryFieldNames.TEMPLATE_TIMESTAMP,
                HistoryEntryFieldNames.TIMESTAMP,
                HistoryEntryFieldNames.INPUT_MEDIA_HAS_BEEN_PROCESSED,
                HistoryEntryFieldNames.RECOGNITIONS
            )
    }

    /**
     * Both fields are non-null, so neither one gets a presence flag. breedKey is written and then
     * confidence, and createFromParcel reads them in that order.
     */
    data class Recognition(
        val breedKey: String = "",
        val confidence: Double = 0.0,
    ) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(breedKey)
            dest.writeDouble(confidence)
        }

        override fun toString(): String = "Recognition(breedKey=$breedKey, confidence=$confidence)"

        companion object CREATOR: Parcelable.Creator<Recognition> {
            override fun createFromParcel(parcel: Parcel) = Recognition(
                breedKey = parcel.readString()!!,
                confidence = parcel.readDouble()
            )

            override fun newArray(size: Int): Array<Recognition?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * RecognitionEntry wraps a single Recognition. On the parcel it takes up exactly the same
     * bytes as that Recognition.
     */
    data class RecognitionEntry(
        val recognition: Recognition = Recognition()
    ) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes the recognition's fields directly, with no wrapper header, so
            // createFromParcel must delegate to Recognition in the same way.
            recognition.writeToParcel(dest, flags)
        }

        override fun toString(): String = "Recognitions(recognition=$recognition)"

        companion object CREATOR: Parcelable.Creator<RecognitionEntry> {
            override fun createFromParcel(parcel: Parcel) = RecognitionEntry(
                recognition = Recognition.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<RecognitionEntry?> {
                return arrayOfNulls(size)
            }
        }
    }

    object HistoryEntryFieldNames {
        val IS_PUBLIC = "isPublic"
        val IS_DELETED= "isDeleted"
        val FEEDBACK = "feedback"
        val N_CLASSIFIABLE_IMAGES = "nClassifiableImages"
        val ORIGINAL_CROPPED_IMAGE_URL_STRING  = "originalCroppedImageURLString"
        val TEMPLATE_TIMESTAMP = "templateTimestamp"
        val TIMESTAMP = "timestamp"
        val INPUT_MEDIA_HAS_BEEN_PROCESSED = "inputMediaHasBeenProcessed"
        val RECOGNITIONS = "recognitions"
    }

    override fun toString(): String =
        "DBHistoryEntryProperties(feedback=$feedback, isDeleted=$isDeleted, nClassifiableImages=" +
            "$nClassifiableImages, originalCroppedImageURLString=$originalCroppedImageURLString" +
            ", templateTimestamp=$templateTimestamp, timestamp=$timestamp" +
            ", inputMediaHasBeenProcessed=$inputMediaHasBeenProcessed, isPublic=$isPublic" +
            ", recognitions=$recognitions)"

    override fun describeContents(): Int = 0

    /**
     * Feedback is written first, with no header, so its fields come straight before isDeleted. The
     * non-null Booleans are written as a single 0 or 1 int, with no presence flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        feedback.writeToParcel(dest, flags)
        dest.writeInt(if (isDeleted) 1 else 0)
        dest.writeInt(nClassifiableImages)
        dest.writeString(originalCroppedImageURLString)
        dest.writeLong(templateTimestamp)
        dest.writeLong(timestamp)
        dest.writeInt(if (inputMediaHasBeenProcessed) 1 else 0)
        // isPublic has three states (null, false, true), so it needs a presence int in front of
        // its value, unlike the non-null Booleans above.
        if (isPublic == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isPublic) 1 else 0)
        }
        // The count comes before the entries. For example, two recognitions write 2 and then
        // breedKey, confidence, breedKey, confidence. An empty list writes just 0.
        dest.writeInt(recognitions.size)
        recognitions.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR: Parcelable.Creator<HistoryEntryProperties> {
        /**
         * The Feedback reader has to consume exactly what Feedback.writeToParcel produced, or
         * every later read would be misaligned. The recognitions count is read once to build the
         * range, and a count of 0 gives an empty list.
         */
        override fun createFromParcel(parcel: Parcel): HistoryEntryProperties = HistoryEntryProperties(
            feedback = HistoryEntryProperties.Feedback.createFromParcel(parcel),
            isDeleted = parcel.readInt() != 0,
            nClassifiableImages = parcel.readInt(),
            originalCroppedImageURLString = parcel.readString()!!,
            templateTimestamp = parcel.readLong(),
            timestamp = parcel.readLong(),
            inputMediaHasBeenProcessed = parcel.readInt() != 0,
            isPublic = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            recognitions = (0 until parcel.readInt()).map {
                // Each entry is read with no per-entry header, matching how RecognitionEntry
                // writes its Recognition inline.
                HistoryEntryProperties.RecognitionEntry.createFromParcel(parcel)
            }
        )

        override fun newArray(size: Int): Array<HistoryEntryProperties?> {
            return arrayOfNulls(size)
        }
    }
}
