package config

import com.quarinex.scanner.R

/**
 * The app's fixed settings. Callers reach the members statically or through getInstance(),
 * get(), instance() or current(), which all return this object.
 */
object AppConstants {

    /** The longest time (ms) the app waits for one download or lookup. */
    const val MAX_DOWNLOAD_TIME_IN_MS = 30_000

    /** The most bytes one upload or download through Firebase Storage may hold. */
    const val MAX_DATA_UP_AND_DOWNLOAD_SIZE_FOR_FIRESTORE = 10L * 1024 * 1024

    /** Limits for user texts; a null limit is not checked. */
    data class TextLimits(val maxLength: Int?, val maxLineBreaks: Int?, val maxEmptyLines: Int?)

    /** The limits of post and comment texts. */
    @JvmField
    val POST_VALIDATION_REQUIREMENTS = TextLimits(maxLength = 1000, maxLineBreaks = 20, maxEmptyLines = 5)

    enum class ImageFormat { JPG, PNG }

    /** The format the app saves its images in. */
    @JvmStatic
    val imageFormat = ImageFormat.JPG

    /** The MIME subtype of [imageFormat] ("image/<subtype>"). */
    @JvmStatic
    fun imageSubtype() = if (imageFormat == ImageFormat.JPG) "jpeg" else "png"

    @JvmStatic
    fun imageFileExtension() = if (imageFormat == ImageFormat.JPG) "jpg" else "png"

    /** The most gallery or shared images one scan takes. */
    @JvmStatic
    fun getMaxSelectionCount() = 5

    /** This build has no debug variant. */
    @JvmStatic
    fun isDebugBuild() = false

    @JvmStatic
    fun isLoggingEnabled() = true

    /** Called before reading the constants; the object is set up on its first use. */
    @JvmStatic
    fun ensureInitialized() = Unit

    /**
     * Called after a vote was stored. Votes live in the voting preferences, which the caller
     * commits synchronously, and in the analytics events it sends; there is no other copy to
     * update.
     */
    @JvmStatic
    fun syncVotes() = Unit

    @JvmStatic fun getInstance() = this
    @JvmStatic fun get() = this
    @JvmStatic fun instance() = this
    @JvmStatic fun current() = this

    /** The version of the inference server's API that the requests follow. */
    fun getApiVersion() = "1"

    /** Each image is cropped to the animal an object detector finds in it. */
    fun isObjectDetectionEnabled() = true
    fun supportsObjectDetection() = isObjectDetectionEnabled()

    /** The name shown for the "unknown" breed. */
    fun getUnknownBreedName() = "Unknown"

    /** The header above the breeds the model can recognise in the breed list. */
    fun getTitleRes() = R.string.supported_breeds_category_name_caps

    /** The title of the breed page's vote section; the same for every breed. */
    fun getVoteLabel(breed: Any) = R.string.breed_vote_section_title
    fun sectionTitleRes(breed: Any) = getVoteLabel(breed)

    /** Another app flavor that the more-menu promotes above the others. */
    class Flavor(val titleRes: Int)

    /** The promoted flavors; none at present. */
    fun flavors(): Array<Flavor> = emptyArray()
}
