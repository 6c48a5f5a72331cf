// Stand-in for androidx.camera.view.LifecycleCameraController (CameraX camera-view): a CameraController
// whose file camera (FileCamera) is bound to a LifecycleOwner until unbind() or the owner's destruction.
package androidx.camera.view;

import android.content.Context;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleCameraController extends CameraController {
    private LifecycleOwner owner;
    private final LifecycleEventObserver destroyObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) {
            unbind();
        }
    };

    public LifecycleCameraController(Context context) {
    }

    public void bindToLifecycle(LifecycleOwner lifecycleOwner) {
        unbind();
        owner = lifecycleOwner;
        owner.getLifecycle().addObserver(destroyObserver);
        bindCamera();
    }

    public void unbind() {
        if (owner != null) {
            owner.getLifecycle().removeObserver(destroyObserver);
            owner = null;
        }
        unbindCamera();
    }
}
