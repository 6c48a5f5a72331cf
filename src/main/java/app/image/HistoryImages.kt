/*
 * Expands an entry into one image per classifiable image, or a single image when there are none;
 * the first image gets a null index.
 */
package app.image

import com.quarinex.scanner.history.HistoryEntry

fun HistoryEntry.createImages(title: String?): List<HistoryImage> {
    val nImagesToUse = nClassifiableImages
    if (nImagesToUse <= 0) return listOf(HistoryImage(this, title))
    return (0 until nImagesToUse).map {
        HistoryImage(this, title, it.takeIf { i -> i != 0 })
    }
}
