// Stand-in for androidx.camera.core.InitializationException (CameraX camera-core): the camera could not be
// set up (here: no camera file is named, see androidx.camera.view.FileCamera).
package androidx.camera.core;

public class InitializationException extends Exception {
    public InitializationException(String message) {
        super(message);
    }

    public InitializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public InitializationException(Throwable cause) {
        super(cause);
    }
}
