package app.image

object ImageUrlResizer {

    // Available thumbnail widths for Wikimedia URLs, in ascending order.
    private val thumbnailWidths = intArrayOf(120, 250, 330, 500, 960, 1280, 1920, 3840)

    // Flickr size codes: known width mapping for URL rewriting decisions
    private val flickrSizes = mapOf(
        's' to 75, 'q' to 150, 't' to 100, 'm' to 240,
        'n' to 320, 'z' to 640, 'c' to 800, 'b' to 1024
    )

    // Flickr size codes that may be used as replacements, sorted by ascending width.
    private val flickrSizesNoSuffixSorted = listOf(
        'm' to 240, 'n' to 320, 'z' to 640, 'c' to 800, 'b' to 1024
    )

    /**
     * Rewrites an image URL to request the smallest available resolution that is at least [width] pixels wide.
     *
     * Supports Wikimedia Commons and Flickr image URLs. Falls back to the original [url] if:
     * - the URL doesn't match any known pattern
     * - [width] is <= 0
     * - no suitable smaller size is available
     */
    fun resizeUrl(url: String, width: Int): String {
        // Non-positive widths leave the URL untouched.
        if (width <= 0) return url
        // Picks the smallest listed width that is at least [width]: 300 gives 330px, and anything
        // over 3840 keeps the URL. The current thumb width is not compared, so this can also
        // enlarge.
        wikimediaThumbPattern.find(url)?.let { match ->
            val target = thumbnailWidths.firstOrNull { it >= width } ?: return url
            return "${match.groupValues[1]}${target}px-${match.groupValues[3]}"
        }
        wikimediaOriginalPattern.find(url)?.let { match ->
            val target = thumbnailWidths.firstOrNull { it >= width } ?: return url
            val groups = match.groupValues
            // Turns an original into a thumb URL: .../{site}/a/ab/X.jpg at width 600 becomes
            // .../{site}/thumb/a/ab/X.jpg/960px-X.jpg.
            return "${groups[1]}thumb/${groups[2]}/${groups[3]}/${groups[4]}/${target}px-${groups[4]}"
        }

        flickrPattern.find(url)?.let { match ->
            val currentSize = flickrSizes[match.groupValues[2].first()] ?: return url
            val target = flickrSizesNoSuffixSorted.firstOrNull { it.second >= width } ?: return url
            // Rewrites only to a smaller size: a 'b' (1024) URL at width 300 becomes 'n' (320),
            // while an 'm' (240) URL stays.
            if (target.second < currentSize) {
                val newSuffix = target.first
                return "${match.groupValues[1]}$newSuffix${match.groupValues[3]}"
            } else {
                return url // no smaller size available, or existing size is already good
            }
        }
        return url
    }

    // Matches Wikimedia Commons thumb URLs: .../thumb/.../{N}px-{filename}
    private val wikimediaThumbPattern =
        Regex("""^(https://upload\.wikimedia\.org/.+/thumb/.+/)(\d+)px-([^/]+)$""")

    // Matches Wikimedia Commons original-file URLs: .../wikipedia/{site}/{h}/{hh}/{filename}
    // Capture groups: (base), hash1 (1 hex char), hash2 (2 hex chars), filename
    // Only JPEG and PNG are matched.
    private val wikimediaOriginalPattern =
        Regex(
            "^(https://upload\\.wikimedia\\.org/wikipedia/[^/]+/)([0-9a-fA-F])/([0-9a-fA-F]{2})/([^/]+\\.(?:jpe?g|png))$",
            RegexOption.IGNORE_CASE
        )

    // Matches Flickr staticflickr.com URLs with size codes
    private val flickrPattern =
        Regex("""^(https://live\.staticflickr\.com/.+_)([a-z0-9]{1,3})(\.[A-Za-z0-9]+)$""")

}
