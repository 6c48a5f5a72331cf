// Part of the CameraX stand-in (androidx.camera.view, camera-view): the camera device itself. This
// machine has no camera, so "the camera" is a file named by the system property
//
//     scanner.camera.file = <path of an image or video file>
//
// A photo taken (CameraController.takePicture) is that image file, decoded; a video recorded
// (CameraController.startRecording) is a copy of that file, written to the output the caller asks for
// when the recording stops. While the property is unset there is no camera: the controller's
// initialization future fails with InitializationException and hasCamera() is false.
package androidx.camera.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.exifinterface.media.ExifInterface;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.io.File;
import java.io.IOException;

final class FileCamera implements CameraInfo, CameraControl {
    static final String PROPERTY = "scanner.camera.file";

    private final int lensFacing;

    FileCamera(CameraSelector selector) {
        Integer facing = selector.getLensFacing();
        lensFacing = facing == null ? CameraSelector.LENS_FACING_BACK : facing;
    }

    /** The file the camera sees, or null while no camera is set up. */
    static File source() {
        String path = System.getProperty(PROPERTY);
        return path == null || path.isEmpty() ? null : new File(path);
    }

    /** Takes a photo: the camera's image file. */
    static ImageProxy capture() throws IOException {
        File file = source();
        if (file == null) {
            throw new IOException("No camera: " + PROPERTY + " is not set");
        }
        return new Photo(file);
    }

    @Override
    public boolean hasFlashUnit() {
        return lensFacing == CameraSelector.LENS_FACING_BACK;
    }

    @Override
    public int getLensFacing() {
        return lensFacing;
    }

    @Override
    public int getSensorRotationDegrees() {
        return 0;
    }

    @Override
    public boolean isZslSupported() {
        return false;
    }

    @Override
    public boolean isFocusMeteringSupported(FocusMeteringAction action) {
        return true;
    }

    @Override
    public ListenableFuture<Void> enableTorch(boolean torch) {
        if (!hasFlashUnit()) {
            return Futures.immediateFailedFuture(new IllegalStateException("No flash unit"));
        }
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        return Futures.immediateFuture(new FocusMeteringResult(true));
    }

    /** A photo of the file camera: the image file, read when asked for. */
    private static final class Photo implements ImageProxy, ImageInfo {
        private final File file;
        private final int width;
        private final int height;
        private final int rotation;
        private final long timestamp = System.nanoTime();

        Photo(File file) throws IOException {
            this.file = file;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("The camera file is no image: " + file);
            }
            width = bounds.outWidth;
            height = bounds.outHeight;
            rotation = new ExifInterface(file.getPath()).getRotationDegrees();
        }

        @Override
        public void close() {
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public Rect getCropRect() {
            return new Rect(0, 0, width, height);
        }

        @Override
        public ImageInfo getImageInfo() {
            return this;
        }

        @Override
        public Bitmap toBitmap() {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null) {
                throw new IllegalStateException("Could not decode " + file);
            }
            return bitmap;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getRotationDegrees() {
            return rotation;
        }
    }
}
