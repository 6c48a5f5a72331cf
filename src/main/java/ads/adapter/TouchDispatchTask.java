/*
 * Captures a touch event with its view and listener wrapper and, when run, passes them to the
 * touch handler's delegate. Because it is a SafeRunnable, any exception is reported instead of
 * propagating.
 */
package ads.adapter;

import android.view.MotionEvent;
import android.view.View;

public final class TouchDispatchTask extends SafeRunnable {
    public final TouchHandler touchHandler;
    public final TouchListenerWrapper target;
    public final View view;
    public final MotionEvent event;

    public TouchDispatchTask(TouchHandler touchHandler, TouchListenerWrapper listenerWrapper, View view, MotionEvent motionEvent) {
        super();
        this.touchHandler = touchHandler;
        this.target = listenerWrapper;
        this.view = view;
        this.event = motionEvent;
    }

    @Override
    public final void doRun() {
        this.touchHandler.delegate.handleTouch(this.target, this.view, this.event);
    }

}
