/*
 * Lists where a gallery image came from, each with a numeric code that find maps back to its
 * constant, throwing for unknown codes.
 */
package app.breed

enum class GalleryImageSource (private val code: Int){
    WIKI(1),
    FLICKR(2),
    SIWALU(3);

    companion object {
        private val valuesByCode = values().associateBy { it.code }

        @JvmStatic
        fun find(code: Int): GalleryImageSource {
            return valuesByCode[code]
                ?: throw IllegalArgumentException("No GalleryImageSource constant assigned to this value!")
        }
    }
}
