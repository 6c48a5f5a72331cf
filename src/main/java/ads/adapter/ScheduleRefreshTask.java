/*
 * Chooses a delay and reschedules a RefreshTask on the controller's handler. Every pending
 * callback and message on that handler is dropped first, so the new task is the only one this task
 * leaves queued.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

import org.json.JSONObject;

public final class ScheduleRefreshTask extends SafeRunnable {
    public final AdUnitHolder owner;
    public final int index;

    public ScheduleRefreshTask(AdUnitHolder owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void doRun() {
        final ControllerHolder holder = owner.holder;

        final int delayMillis;
        // The delay is 0 once index reaches the config's default limit; for example, limit 3 and
        // index 3 give 0. Otherwise, with a config present and services not yet initialized, it
        // comes from the config values with defaultDelay as fallback. In all other cases it is 100
        // ms.
        if (holder.controller.getConfig() != null && this.index >= holder.controller.getConfig().getDefaultLimit()) {
            delayMillis = 0;
        } else {
            final AdController manager = holder.controller;
            if (manager.getConfig() != null && !((MainThreadServices) SdkContext.getInstance()).initialized) {
                final RemoteConfig config = manager.getConfig();
                final JSONObject values;
                // values is read under the config's lock; the optInt lookup then runs on that
                // reference after the lock is released.
                synchronized (config) {
                    values = config.values;
                }
                delayMillis = values.optInt(StringFog.decrypt("", ""), config.defaultDelay);
            } else {
                delayMillis = 100;
            }
        }
        final AdController manager = holder.controller;
        manager.handler.removeCallbacksAndMessages(null);
        manager.handler.postDelayed(new RefreshTask(manager), delayMillis);
    }
}
