// Stand-in for androidx.camera.core.CameraControl (CameraX camera-core): the controls of the file camera
// that androidx.camera.view.CameraController hands out (torch, focus and metering).
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {

    ListenableFuture<Void> enableTorch(boolean torch);

    ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action);

    /** Fails a camera operation that was overtaken by another one or by the camera closing. */
    final class OperationCanceledException extends Exception {
        public OperationCanceledException(String message) {
            super(message);
        }

        public OperationCanceledException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
