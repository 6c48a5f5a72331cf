/*
 * Runs ObjectDetector on a patterned bitmap and checks that every detected box lies within 0 to 1
 * in both directions. It then crops the best detection the way the image saver does, clipped, made
 * square and scaled by 1.175, and checks the crop is square within a pixel and no taller than the
 * photo.
 */
package app.detector

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

/** Body parts detected in a photo, and the crop the image saver makes of the best one. */
@RunWith(RobolectricTestRunner::class)
class ObjectDetectorTest {

    @Test
    fun detectsBodyPartsAndCropsTheBest() {
        val photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        // Only every fourth pixel is coloured, leaving a grid pattern for the detector to work on.
        for (x in 0 until 640 step 4) for (y in 0 until 480 step 4) photo.setPixel(x, y, Color.rgb(x % 256, y % 256, 90))
        val detector = ObjectDetector()
        val result = detector.detect(photo)
        detector.close()

        assertTrue(result.recognitions.isNotEmpty())
        for (detection in result.recognitions) {
            val box = detection.boundingBox
            assertTrue(box.toString(), 0.0 <= box.left && box.left < box.right && box.right <= 1.0)
            assertTrue(box.toString(), 0.0 <= box.top && box.top < box.bottom && box.bottom <= 1.0)
        }
        val best = result.bestForClassification!!
        val crop = best.boundingBox.clipTo(photo).makeSquare(true).scale(1.175, true).crop(photo)
        // One pixel of slack allows for rounding when the square is scaled.
        assertTrue("${crop.width}x${crop.height}", abs(crop.width - crop.height) <= 1 && crop.height <= 480)
    }
}
