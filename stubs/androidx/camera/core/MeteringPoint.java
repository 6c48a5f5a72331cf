// Stand-in for androidx.camera.core.MeteringPoint (CameraX camera-core): a point on the camera image, in
// 0..1 coordinates, to focus or meter on.
package androidx.camera.core;

public class MeteringPoint {
    private final float x;
    private final float y;
    private final float size;

    MeteringPoint(float x, float y, float size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }

    float getX() {
        return x;
    }

    float getY() {
        return y;
    }

    public float getSize() {
        return size;
    }
}
