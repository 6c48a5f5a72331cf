// Stand-in for androidx.camera.core.FocusMeteringAction (CameraX camera-core): points to focus (AF),
// expose (AE) and white-balance (AWB) on, started with CameraControl.startFocusAndMetering.
package androidx.camera.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FocusMeteringAction {
    public static final int FLAG_AF = 1;
    public static final int FLAG_AE = 1 << 1;
    public static final int FLAG_AWB = 1 << 2;

    private final List<MeteringPoint> pointsAf;
    private final List<MeteringPoint> pointsAe;
    private final List<MeteringPoint> pointsAwb;

    private FocusMeteringAction(Builder builder) {
        pointsAf = Collections.unmodifiableList(builder.af);
        pointsAe = Collections.unmodifiableList(builder.ae);
        pointsAwb = Collections.unmodifiableList(builder.awb);
    }

    public List<MeteringPoint> getMeteringPointsAf() {
        return pointsAf;
    }

    public List<MeteringPoint> getMeteringPointsAe() {
        return pointsAe;
    }

    public List<MeteringPoint> getMeteringPointsAwb() {
        return pointsAwb;
    }

    public static class Builder {
        private final List<MeteringPoint> af = new ArrayList<>();
        private final List<MeteringPoint> ae = new ArrayList<>();
        private final List<MeteringPoint> awb = new ArrayList<>();

        public Builder(MeteringPoint point) {
            this(point, FLAG_AF | FLAG_AE | FLAG_AWB);
        }

        public Builder(MeteringPoint point, int meteringMode) {
            addPoint(point, meteringMode);
        }

        /**
         * This stub accepts any mode, where CameraX rejects one outside FLAG_AF to FLAG_AF |
         * FLAG_AE | FLAG_AWB. It also has no auto-cancel setting, while CameraX cancels the action
         * after five seconds by default.
         */
        public Builder addPoint(MeteringPoint point, int meteringMode) {
            if ((meteringMode & FLAG_AF) != 0) af.add(point);
            if ((meteringMode & FLAG_AE) != 0) ae.add(point);
            if ((meteringMode & FLAG_AWB) != 0) awb.add(point);
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(this);
        }
    }
}
