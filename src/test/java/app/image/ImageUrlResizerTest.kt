/*
 * Checks that image URLs from Wikimedia Commons and Flickr are rewritten to a size that suits the
 * requested width, and that URLs from other hosts are left unchanged.
 */
package app.image

import org.junit.Assert.assertEquals
import org.junit.Test

/** The breed gallery asks image hosts for the smallest size that fills the view. */
class ImageUrlResizerTest {
    private val commons = "https://upload.wikimedia.org/wikipedia/commons"

    @Test
    fun wikimediaAndFlickrUrlsGetTheNextSize() {
        // Sizes come from a fixed set: a 300 width picks the 330px thumbnail, and a 600 width on a
        // full-size Commons path builds a thumb path at 960px.
        assertEquals("$commons/thumb/a/ab/Cat.jpg/330px-Cat.jpg", ImageUrlResizer.resizeUrl("$commons/thumb/a/ab/Cat.jpg/1280px-Cat.jpg", 300))
        assertEquals("$commons/thumb/a/ab/Cat.jpg/960px-Cat.jpg", ImageUrlResizer.resizeUrl("$commons/a/ab/Cat.jpg", 600))
        assertEquals("https://live.staticflickr.com/1/2_abc_n.jpg", ImageUrlResizer.resizeUrl("https://live.staticflickr.com/1/2_abc_b.jpg", 300))
        assertEquals("https://live.staticflickr.com/1/2_abc_m.jpg", ImageUrlResizer.resizeUrl("https://live.staticflickr.com/1/2_abc_m.jpg", 300))
        assertEquals("https://example.org/cat.jpg", ImageUrlResizer.resizeUrl("https://example.org/cat.jpg", 300))
    }
}
