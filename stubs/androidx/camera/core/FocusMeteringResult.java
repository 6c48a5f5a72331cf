// Stand-in for androidx.camera.core.FocusMeteringResult (CameraX camera-core).
package androidx.camera.core;

public final class FocusMeteringResult {
    private final boolean focusSuccessful;

    /**
     * CameraX exposes no public constructor for this class; here any caller can make a result.
     */
    public FocusMeteringResult(boolean focusSuccessful) {
        this.focusSuccessful = focusSuccessful;
    }

    public boolean isFocusSuccessful() {
        return focusSuccessful;
    }
}
