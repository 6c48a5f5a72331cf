package app.feedback

import android.graphics.Bitmap
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.persisting.database.entities.Validateable
import config.AppConstants

/**
 * Validation only looks at the text. The image is never checked, and each subtype decides whether
 * recycleImage frees it.
 */
sealed class PostDraft : Validateable {

    abstract val text: String?
    abstract val image: Bitmap

    abstract fun recycleImage()

    /**
     * Validates a post draft.
     *
     * This function checks if a post draft is valid or not. It performs two main validations:
     * 1. Checks if there is any text at all.
     * 2. If there is text, validates its format.
     *
     * @return A [PostValidation] object that represents the validation result. It can be [PostValidation.ValidPost]
     * if the post is valid or [PostValidation.InvalidData] if it's invalid. In the invalid case, the object
     * includes a message describing why the post is invalid.
     */
    fun validatePost(): PostValidation {
        // A null text skips validation and counts as valid. An empty text also passes, because
        // allowEmpty is true.
        text?.let {
            // The first failing check is returned as is. Only a null result falls through to
            // ValidPost.
            AppConstants.POST_VALIDATION_REQUIREMENTS.validate(
                it,
                allowEmpty = true
            )?.also { result -> return result }
        }
        return PostValidation.ValidPost
    }

    /**
     * A class representing a post created from a history entry.
     *
     * @property text The optional text associated with this post.
     * @property gps The location of this post, if available.
     * @property historyEntry The [HistoryEntry] associated with this post.
     */
    data class NewHistoryEntryPost(
            override val text: String?,
            val gps: Pair<Double, Double>?,
            val historyEntry: HistoryEntry
    ) : PostDraft() {

        /**
         * A getter without a backing field, so each access calls getBitmapCropped again. The !!
         * throws if that returns null.
         */
        override val image: Bitmap
            get() = historyEntry.getBitmapCropped()!!

        override fun recycleImage() {
            // Intentionally does nothing.
        }
    }

    /**
     * A class representing a post created from an image and its breeds.
     *
     * @property text The optional text associated with this post.
     * @property gps The location of this post, if available.
     * @property imageBreedCombo The pair of image and breeds that this post is based on.
     */
    data class NewCompletePost(
            override val text: String?,
            val gps: Pair<Double, Double>?,
            val imageBreedCombo: ImageBreedCombo
    ) : PostDraft() {

        override val image: Bitmap
            get() = imageBreedCombo.image

        /**
         * After recycle() the bitmap must not be drawn again. Data-class copies hold the same
         * ImageBreedCombo, so recycling through one copy affects every copy.
         */
        override fun recycleImage() {
            image.recycle()
        }

        /**
         *  A combination of an image and its breeds.
         *
         * @property breeds The keys of the breeds belonging to the image.
         * @property image The image of the post. It can be recycled through [recycleImage].
         */
        data class ImageBreedCombo(
                val image: Bitmap,
                val breeds: Set<String>
        )
    }
}
