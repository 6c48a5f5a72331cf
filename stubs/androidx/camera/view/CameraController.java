// Stand-in for androidx.camera.view.CameraController (CameraX camera-view): use cases, photo capture and
// video recording of the bound camera, which is the file camera described in FileCamera (system property
// scanner.camera.file).
package androidx.camera.view;

import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.InitializationException;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.MediaStoreOutputOptions;
import androidx.camera.video.OutputOptions;
import androidx.camera.video.Quality;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.video.AudioConfig;
import androidx.core.util.Consumer;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * No method here checks that it runs on the main thread; CameraX's controller throws
 * IllegalStateException when called from another thread.
 */
public abstract class CameraController {
    public static final int IMAGE_CAPTURE = 1;
    public static final int IMAGE_ANALYSIS = 1 << 1;
    public static final int VIDEO_CAPTURE = 1 << 2;

    private int useCases = IMAGE_CAPTURE | IMAGE_ANALYSIS;
    private CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
    private int imageCaptureMode = ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY;
    private int imageCaptureFlashMode = ImageCapture.FLASH_MODE_OFF;
    private Executor imageCaptureIoExecutor;
    private Executor imageAnalysisBackgroundExecutor;
    private QualitySelector videoCaptureQualitySelector = QualitySelector.from(Quality.FHD);
    /** The bound camera; null while unbound. */
    private FileCamera camera;
    private volatile Recording activeRecording;

    CameraController() {
    }

    public ListenableFuture<Void> getInitializationFuture() {
        if (FileCamera.source() == null) {
            return Futures.immediateFailedFuture(
                    new InitializationException("No camera: " + FileCamera.PROPERTY + " is not set"));
        }
        return Futures.immediateFuture(null);
    }

    /**
     * The selector is ignored here: any lens counts as present once scanner.camera.file is set,
     * whereas CameraX looks for a camera matching the selector.
     */
    public boolean hasCamera(CameraSelector selector) {
        return FileCamera.source() != null;
    }

    void bindCamera() {
        camera = new FileCamera(cameraSelector);
    }

    void unbindCamera() {
        Recording recording = activeRecording;
        if (recording != null) {
            recording.stop();
        }
        camera = null;
    }

    public void setEnabledUseCases(int useCases) {
        this.useCases = useCases;
        Recording recording = activeRecording;
        if (recording != null && !isVideoCaptureEnabled()) {
            recording.stop();
        }
    }

    public boolean isImageCaptureEnabled() {
        return (useCases & IMAGE_CAPTURE) != 0;
    }

    public boolean isImageAnalysisEnabled() {
        return (useCases & IMAGE_ANALYSIS) != 0;
    }

    public boolean isVideoCaptureEnabled() {
        return (useCases & VIDEO_CAPTURE) != 0;
    }

    public CameraSelector getCameraSelector() {
        return cameraSelector;
    }

    public void setCameraSelector(CameraSelector selector) {
        cameraSelector = selector;
        if (camera != null) {
            bindCamera();
        }
    }

    public CameraInfo getCameraInfo() {
        return camera;
    }

    public CameraControl getCameraControl() {
        return camera;
    }

    public ListenableFuture<Void> enableTorch(boolean torch) {
        FileCamera bound = camera;
        return bound == null ? Futures.immediateFuture(null) : bound.enableTorch(torch);
    }

    public int getImageCaptureMode() {
        return imageCaptureMode;
    }

    /**
     * This stub only stores the capture mode, flash mode, both executors and the quality selector;
     * no photo or recording reads them, while CameraX applies them to its use cases.
     */
    public void setImageCaptureMode(int mode) {
        imageCaptureMode = mode;
    }

    public int getImageCaptureFlashMode() {
        return imageCaptureFlashMode;
    }

    public void setImageCaptureFlashMode(int flashMode) {
        imageCaptureFlashMode = flashMode;
    }

    public Executor getImageCaptureIoExecutor() {
        return imageCaptureIoExecutor;
    }

    public void setImageCaptureIoExecutor(Executor executor) {
        imageCaptureIoExecutor = executor;
    }

    public Executor getImageAnalysisBackgroundExecutor() {
        return imageAnalysisBackgroundExecutor;
    }

    public void setImageAnalysisBackgroundExecutor(Executor executor) {
        imageAnalysisBackgroundExecutor = executor;
    }

    public QualitySelector getVideoCaptureQualitySelector() {
        return videoCaptureQualitySelector;
    }

    public void setVideoCaptureQualitySelector(QualitySelector selector) {
        videoCaptureQualitySelector = selector;
    }

    /** Takes a photo: the camera's image file, handed to the callback on the executor. */
    public void takePicture(Executor executor, ImageCapture.OnImageCapturedCallback callback) {
        if (!isImageCaptureEnabled()) {
            throw new IllegalStateException("ImageCapture disabled.");
        }
        boolean bound = camera != null;
        executor.execute(() -> {
            if (!bound) {
                callback.onError(new ImageCaptureException(
                        ImageCapture.ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null));
                return;
            }
            callback.onCaptureStarted();
            try {
                callback.onCaptureSuccess(FileCamera.capture());
            } catch (IOException e) {
                callback.onError(new ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED, e.getMessage(), e));
            }
        });
    }

    public boolean isRecording() {
        return activeRecording != null;
    }

    /**
     * audioConfig is ignored: the recording is a copy of the camera file whatever audio is asked
     * for.
     */
    public Recording startRecording(FileOutputOptions outputOptions, AudioConfig audioConfig,
                                    Executor executor, Consumer<VideoRecordEvent> listener) {
        return record(outputOptions, executor, listener);
    }

    public Recording startRecording(MediaStoreOutputOptions outputOptions, AudioConfig audioConfig,
                                    Executor executor, Consumer<VideoRecordEvent> listener) {
        return record(outputOptions, executor, listener);
    }

    private Recording record(OutputOptions options, Executor executor, Consumer<VideoRecordEvent> listener) {
        if (!isVideoCaptureEnabled()) {
            throw new IllegalStateException("VideoCapture disabled.");
        }
        if (activeRecording != null) {
            throw new IllegalStateException("A recording is already in progress.");
        }
        Recording[] self = new Recording[1];
        self[0] = new Recording(options, camera == null ? null : FileCamera.source(), executor, listener, () -> {
            if (activeRecording == self[0]) {
                activeRecording = null;
            }
        });
        activeRecording = self[0];
        if (camera == null) {
            self[0].stop();
        }
        return self[0];
    }
}
