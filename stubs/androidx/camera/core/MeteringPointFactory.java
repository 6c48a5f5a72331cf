// Stand-in for androidx.camera.core.MeteringPointFactory (CameraX camera-core): turns view coordinates into
// MeteringPoints (androidx.camera.view.PreviewView hands one out).
package androidx.camera.core;

import android.graphics.PointF;

public abstract class MeteringPointFactory {

    public static float getDefaultPointSize() {
        return 0.15f;
    }

    /** Maps (x, y) to normalized 0..1 coordinates of the camera image. */
    protected abstract PointF convertPoint(float x, float y);

    public final MeteringPoint createPoint(float x, float y) {
        return createPoint(x, y, getDefaultPointSize());
    }

    public final MeteringPoint createPoint(float x, float y, float size) {
        PointF point = convertPoint(x, y);
        return new MeteringPoint(point.x, point.y, size);
    }
}
