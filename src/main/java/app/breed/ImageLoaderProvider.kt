package app.breed

/**
 * Gives each gallery image its licence, built from the credit fields its database row holds.
 */
object ImageLoaderProvider {

    @JvmStatic
    fun getInstance() = this

    /** The image's licence, or null when its row names neither licence nor author. */
    fun loaderFor(image: GalleryImage): ImageLicense? {
        if (image.licenseName == null && image.photographer == null && image.attribution == null) return null
        return ImageLicense(
            artist = image.photographer,
            attribution = image.attribution,
            credit = image.creditLine,
            shortName = image.licenseName
        )
    }
}
