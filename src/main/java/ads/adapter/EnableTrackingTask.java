/*
 * A SafeRunnable task that switches tracking on in the AdQualityCore reached through the owning
 * ProcessCheckTask's host.
 */
package ads.adapter;

public final class EnableTrackingTask
extends SafeRunnable {
    public final ProcessCheckTask owner;

    public EnableTrackingTask(ProcessCheckTask processCheckTask) {
        this.owner = processCheckTask;
    }

    @Override
    public final void doRun() {
        AdQualityCore adQualityCore = this.owner.host.core;
        String tag = AdQualityCore.TAG;
        adQualityCore.setTrackingEnabled(true);
    }
}
