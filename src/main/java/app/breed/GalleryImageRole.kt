package app.breed

/**
 * code forms the role_<code> asset folder segment. find throws IllegalArgumentException for
 * unknown codes.
 */
enum class GalleryImageRole(val code: Int) {
    /** If an image is not assigned to a specific role */
    NONE(0),
    /** If the image is a usual (full) breed gallery image */
    MAIN_IMAGE(1),
    HEADER_IMAGE(2);

    companion object {
        private val valuesByCode = values().associateBy { it.code }

        @JvmStatic
        fun find(code: Int): GalleryImageRole {
            return valuesByCode[code]
                ?: throw IllegalArgumentException("No GalleryImageRole constant assigned to this value!")
        }
    }
}
