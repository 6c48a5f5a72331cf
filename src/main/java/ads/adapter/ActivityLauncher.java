/*
 * A task that, when run, passes the activity it was built with to ActivityMonitor.track.
 */
package ads.adapter;

import android.app.Activity;

public final class ActivityLauncher extends SafeRunnable {

    public final Activity activity;

    public ActivityLauncher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void doRun() {
        ActivityMonitor.track(this.activity);
    }
}
