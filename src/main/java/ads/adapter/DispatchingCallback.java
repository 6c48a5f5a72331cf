/*
 * Fans each ad lifecycle callback out to two AdEventCallback instances. The primary is called
 * inline on the calling thread. A task carrying the same arguments is then handed to TaskExecutor
 * to deliver the event to the secondary. For every event, the primary's call returns before the
 * secondary's task is submitted. When the secondary actually runs depends on TaskExecutor.
 */
package ads.adapter;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

public final class DispatchingCallback extends AdEventCallback {
    /**
     * Called directly; an exception thrown here propagates and the secondary task for that event
     * is never submitted.
     */
    public final AdEventCallback primary;
    /**
     * Reached only through the tasks handed to TaskExecutor, never called directly by these
     * methods.
     */
    public final AdEventCallback secondary;

    public DispatchingCallback(ContextHolder contextHolder, AdEventCallback primary, AdEventCallback secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final void onAdLoaded(JSONObject argument, View view, Activity activity) {
        primary.onAdLoaded(argument, view, activity);
        // The task gets the same JSONObject, view and activity instances the primary received, so
        // changes the primary makes to the JSON are visible to the secondary.
        TaskExecutor.execute(new AdLoadedTask(secondary, argument, view, activity));
    }

    @Override
    public final void onAdTransformed(JSONObject argument, View view, com.ironsource.adqualitysdk.sdk.i.D_2 viewTransformer, Activity activity) {
        primary.onAdTransformed(argument, view, viewTransformer, activity);
        TaskExecutor.execute(new AdTransformedTask(secondary, argument, view, viewTransformer, activity));
    }

    @Override
    public final void onAdClicked(JSONObject argument, View view, Activity activity) {
        primary.onAdClicked(argument, view, activity);
        TaskExecutor.execute(new AdClickedTask(secondary, argument, view, activity));
    }

    @Override
    public final void onAdShown(JSONObject argument, View view, Activity activity) {
        primary.onAdShown(argument, view, activity);
        TaskExecutor.execute(new AdShownTask(secondary, argument, view, activity));
    }

    @Override
    public final void onAdTransformEnded(JSONObject argument, View view, com.ironsource.adqualitysdk.sdk.i.D_2 viewTransformer, Activity activity) {
        primary.onAdTransformEnded(argument, view, viewTransformer, activity);
        TaskExecutor.execute(new AdTransformEndedTask(secondary, argument, view, viewTransformer, activity));
    }

    @Override
    public final void onAdCompleted(JSONObject argument, View view, Activity activity) {
        primary.onAdCompleted(argument, view, activity);
        TaskExecutor.execute(new AdCompletedTask(secondary, argument, view, activity));
    }

    @Override
    public final void onAdClosed(JSONObject argument, View view, Activity activity) {
        primary.onAdClosed(argument, view, activity);
        TaskExecutor.execute(new AdClosedTask(secondary, argument, view, activity));
    }

    @Override
    public final void onViewMetrics(JSONObject argument, View view, ViewMetrics displayMetrics, Activity activity) {
        primary.onViewMetrics(argument, view, displayMetrics, activity);
        // The view-metrics task carries the ViewMetrics object along with the usual argument, view
        // and activity.
        TaskExecutor.execute(new ViewKeyEventTask(secondary, argument, view, displayMetrics, activity));
    }
}
