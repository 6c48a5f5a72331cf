// Stand-in for androidx.camera.video.QualitySelector (CameraX camera-video): qualities in order of preference.
package androidx.camera.video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class QualitySelector {
    private final List<Quality> qualities;

    private QualitySelector(List<Quality> qualities) {
        if (qualities.isEmpty()) {
            throw new IllegalArgumentException("Quality list can't be empty.");
        }
        this.qualities = Collections.unmodifiableList(new ArrayList<>(qualities));
    }

    public static QualitySelector from(Quality quality) {
        return new QualitySelector(Collections.singletonList(quality));
    }

    /**
     * No FallbackStrategy overloads of from or fromOrderedList exist here, unlike CameraX.
     */
    public static QualitySelector fromOrderedList(List<Quality> qualities) {
        return new QualitySelector(qualities);
    }

    @Override
    public String toString() {
        return "QualitySelector" + qualities;
    }
}
