// Stand-in for androidx.camera.core.ImageInfo (CameraX camera-core): metadata of a captured image.
package androidx.camera.core;

public interface ImageInfo {

    long getTimestamp();

    /** Clockwise degrees to turn the image so it stands upright. */
    int getRotationDegrees();
}
