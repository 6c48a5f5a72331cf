// Stand-in for androidx.camera.core.ImageProxy (CameraX camera-core): a captured image; the file camera's
// photo is the image file it was given (androidx.camera.view.FileCamera).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface ImageProxy extends AutoCloseable {

    @Override
    void close();

    int getWidth();

    int getHeight();

    /** An android.graphics.ImageFormat constant. */
    int getFormat();

    Rect getCropRect();

    ImageInfo getImageInfo();

    /** Decodes the whole image, unrotated; getImageInfo().getRotationDegrees() tells how to turn it upright. */
    Bitmap toBitmap();
}
