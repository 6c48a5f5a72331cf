/*
 * Forwards activity pause and resume callbacks to a ContextHolder as events. Each event carries
 * the activity description that ContextHolder.activityInfo builds for that holder.
 */
package ads.adapter;

import android.app.Activity;

public final class ActivityLifecycleTracker extends ActivityLifecycleAdapter {
    /**
     * Holder that receives every lifecycle event; it is set once in the constructor.
     */
    public final ContextHolder owner;

    public ActivityLifecycleTracker(ContextHolder contextHolder) {
        this.owner = contextHolder;
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        this.owner.dispatchEvent(EventType.ACTIVITY_PAUSED, ContextHolder.activityInfo(this.owner, activity));
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        this.owner.dispatchEvent(EventType.ACTIVITY_RESUMED, ContextHolder.activityInfo(this.owner, activity));
    }
}
