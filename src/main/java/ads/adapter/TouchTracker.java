/*
 * Process-wide singleton that keeps the last touch snapshot and places invisible overlay views on
 * view groups to observe touches. addOverlay registers one TouchObserver with AdRequestHolder.
 * removeOverlay detaches each recorded overlay from its parent and unregisters the observer; both
 * methods run under the instance lock. attachOverlay decides for each view group whether to add an
 * overlay now, defer it to the main thread, or skip it. dispatchTouch copies each event before
 * posting it to TaskExecutor.
 */
package ads.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.Iterator;
import java.util.WeakHashMap;

public final class TouchTracker {
    public static final String TAG = StringFog.decrypt("", "");
    public static TouchTracker instance;
    /**
     * The initial snapshot holds -1 in all four fields.
     */
    public TouchSnapshot lastEvent = new TouchSnapshot(-1, -1, -1L, -1L);
    public TouchObserver overlay;
    /**
     * Weak keys let an overlay entry disappear once its view is garbage collected, so this map
     * does not keep views alive.
     */
    public final WeakHashMap<ViewGroup, Object> overlays = new WeakHashMap<>();

    /**
     * Lazy creation under the class lock ensures only one instance is ever built.
     */
    public static synchronized TouchTracker getInstance() {
        if (instance == null) {
            instance = new TouchTracker();
        }
        return instance;
    }

    /**
     * This is a no-op when no observer is registered. Overlays without a ViewGroup parent are
     * simply dropped from the map.
     */
    public final synchronized void removeOverlay() {
        if (this.overlay != null) {
            Iterator<ViewGroup> it = this.overlays.keySet().iterator();
            while (it.hasNext()) {
                ViewGroup next = it.next();
                ViewParent parent = next.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(next);
                }
            }
            this.overlays.clear();
            AdRequestHolder.getInstance().removeListener(this.overlay);
            this.overlay = null;
        }
    }

    /**
     * Repeated calls keep the single observer already registered.
     */
    public final synchronized void addOverlay() {
        if (this.overlay == null) {
            this.overlay = new TouchObserver(this);
            AdRequestHolder.getInstance().addListener(this.overlay);
        }
    }

    public static void dispatchTouch(TouchTracker touchTracker, MotionEvent motionEvent) {
        try {
            // A copy is made because the framework may recycle the original event after dispatch
            // returns, before the posted task runs.
            MotionEvent obtain = MotionEvent.obtain(motionEvent);
            TaskExecutor.post(new TouchDispatchTask(touchTracker, obtain));
        } catch (Throwable th) {
            Logger.error(TAG, StringFog.decrypt("", ""), th, false);
        }
    }

    public static void attachOverlay(TouchTracker touchTracker, ViewGroup viewGroup, OverlayCallback callback) {
        if (viewGroup == null) {
            return;
        }
        boolean active = false;
        try {
            // An empty group is eligible, and scanning stops at the first child that is not a
            // TextView. If the scan throws, the error is logged and attachment still goes ahead.
            if (viewGroup.getChildCount() != 0) {
                int i = 0;
                while (true) {
                    // a group holding only text views gets no overlay
                    if (i >= viewGroup.getChildCount()) {
                        return;
                    }
                    if (!(viewGroup.getChildAt(i) instanceof TextView)) {
                        break;
                    }
                    i++;
                }
            }
        } catch (Throwable th) {
            String str = TAG;
            AdQualityLogger.logException(str, str, StringFog.decrypt("", ""), th, null, false);
        }
        Activity activity = ActivityFinder.fromView(viewGroup);
        ActivityTracker tracker = ActivityTracker.getInstance();
        synchronized (tracker) {
            // The activity state is read under the tracker's lock.
            if (ActivityState.ACTIVE == tracker.getState(activity)) {
                active = true;
            }
        }
        if (active) {
            // The id check stops a second overlay being added to a group that already has one.
            if (viewGroup.findViewById(160766228) == null) {
                touchTracker.addOverlayView(viewGroup, callback);
            }
        } else if (ActivityTracker.getInstance().isTracked(activity)) {
            OverlayCreator creator = new OverlayCreator(touchTracker);
            new Handler(Looper.getMainLooper()).post(new DeferredOverlayAttach(touchTracker, viewGroup, creator, callback));
        }
    }

    public final void addOverlayView(ViewGroup viewGroup, OverlayCallback callback) {
        TouchOverlayView overlayView = new TouchOverlayView(this, viewGroup.getContext());
        // Alpha 0 keeps the overlay invisible while it still receives touches.
        overlayView.setAlpha(0.0f);
        synchronized (this) {
            // The view is recorded under the lock before it is attached, so removeOverlay can
            // later detach it.
            this.overlays.put(overlayView, new Object());
        }
        overlayView.setId(160766228);
        // The view is added through a main-thread post, because views are changed on the UI
        // thread.
        new Handler(Looper.getMainLooper()).post(new AddOverlayTask(viewGroup, overlayView, callback));
    }

    public final synchronized TouchSnapshot getState() {
        return this.lastEvent;
    }

}
