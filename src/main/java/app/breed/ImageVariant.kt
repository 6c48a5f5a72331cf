package app.breed

/**
 * The offline versions of a gallery image; each lies in its own asset folder.
 */
enum class ImageVariant {
    /** The whole image, scaled down. */
    FULL_RESIZED,
    /** Only the animal's head. */
    HEAD_ONLY;

    /** The folder below breed_thumbs/role_<code>/ that holds this variant, e.g. "head_only". */
    fun folderName(): String = name.lowercase()
}
