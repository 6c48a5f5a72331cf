// Stand-in for androidx.camera.core.CameraInfo (CameraX camera-core): what the bound file camera reports
// about itself.
package androidx.camera.core;

public interface CameraInfo {

    boolean hasFlashUnit();

    int getLensFacing();

    int getSensorRotationDegrees();

    boolean isZslSupported();

    boolean isFocusMeteringSupported(FocusMeteringAction action);
}
