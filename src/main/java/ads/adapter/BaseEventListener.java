/*
 * Base for chained event listeners that enriches each event's JSON before passing it on. Each of
 * the eight callbacks runs the event through addDefaults, which fills in a subclass-built source
 * key and a timestamp when they are missing. It then logs the event under the concrete class name.
 * Last, it forwards the same arguments to the next listener, or to a DefaultEventListener when
 * next is null. A chain of listeners is therefore linked through next and always ends at a default
 * listener.
 */
package ads.adapter;

import android.view.View;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.u1e39;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEventListener implements u1e39 {
    public static final String TAG = StringFog.decrypt("", "");
    /**
     * Terminal listener used whenever next is null; each instance creates its own.
     */
    public final DefaultEventListener defaultListener = new DefaultEventListener();
    /**
     * Read on every event, so reassigning it redirects only events that arrive afterwards.
     */
    public u1e39 next;

    /**
     * Supplies the value stored under EventKeys.source for events that lack one, computed from the
     * event's object argument.
     */
    public abstract String buildEventKey(Object obj);

    @Override
    public void a(JSONObject eventInfo, View targetView, Object object) {
        JSONObject newEventInfo = addDefaults(eventInfo, object);
        logEvent(StringFog.decrypt("", ""), newEventInfo);
        if (next != null) {
            next.a(newEventInfo, targetView, object);
        } else {
            defaultListener.a(newEventInfo, targetView, object);
        }
    }

    @Override
    public void l(JSONObject eventInfo, View targetView, Object object) {
        JSONObject newEventInfo = addDefaults(eventInfo, object);
        logEvent(StringFog.decrypt("", ""), newEventInfo);
        if (next != null) {
            next.l(newEventInfo, targetView, object);
        } else {
            defaultListener.l(newEventInfo, targetView, object);
        }
    }

    @Override
    public final void d(JSONObject eventInfo, View targetView, Object object) {
        JSONObject newEventInfo = addDefaults(eventInfo, object);
        logEvent(StringFog.decrypt("", ""), newEventInfo);
        if (next != null) {
            next.d(newEventInfo, targetView, object);
        } else {
            defaultListener.d(newEventInfo, targetView, object);
        }
    }

    @Override
    public final void g(JSONObject eventInfo, View targetView, Object object) {
        JSONObject newEventInfo = addDefaults(eventInfo, object);
        logEvent(StringFog.decrypt("", ""), newEventInfo);
        if (next != null) {
            next.g(newEventInfo, targetView, object);
        } else {
            defaultListener.g(newEventInfo, targetView, object);
        }
    }

    @Override
    public final void j(JSONObject eventInfo, View targetView, Object object) {
        JSONObject newEventInfo = addDefaults(eventInfo, object);
        logEvent(StringFog.decrypt("", ""), newEventInfo);
        if (next != null) {
            next.j(newEventInfo, targetView, object);
        } else {
            defaultListener.j(newEventInfo, targetView, object);
        }
    }

    @Override
    public final void h(JSONObject eventInfo, View targetView, com.ironsource.adqualitysdk.sdk.i.D_2 viewTransformer, Object object) {
        JSONObject newEventInfo = addDefaults(eventInfo, object);
        logEvent(StringFog.decrypt("", ""), newEventInfo);
        if (next != null) {
            next.h(newEventInfo, targetView, viewTransformer, object);
        } else {
            defaultListener.h(newEventInfo, targetView, viewTransformer, object);
        }
    }

    @Override
    public final void e(JSONObject eventInfo, View targetView, ViewMetrics displayMetrics, Object object) {
        JSONObject newEventInfo = addDefaults(eventInfo, object);
        logEvent(StringFog.decrypt("", ""), newEventInfo);
        if (next != null) {
            next.e(newEventInfo, targetView, displayMetrics, object);
        } else {
            defaultListener.e(newEventInfo, targetView, displayMetrics, object);
        }
    }

    @Override
    public final void k(JSONObject eventInfo, View targetView, com.ironsource.adqualitysdk.sdk.i.D_2 viewTransformer, Object object) {
        JSONObject newEventInfo = addDefaults(eventInfo, object);
        logEvent(StringFog.decrypt("", ""), newEventInfo);
        if (next != null) {
            next.k(newEventInfo, targetView, viewTransformer, object);
        } else {
            defaultListener.k(newEventInfo, targetView, viewTransformer, object);
        }
    }

    /**
     * Mutates and returns the same JSONObject rather than a copy, so later listeners see the added
     * keys. Values already present are kept, so in a chain the first listener to fill source or
     * timestamp wins.
     */
    public final JSONObject addDefaults(JSONObject eventInfo, Object object) {
        try {
            if (!eventInfo.has(EventKeys.source)) {
                eventInfo.put(EventKeys.source, buildEventKey(object));
            }
            // Stored as a long of epoch milliseconds, taken when this listener first sees the
            // event.
            if (!eventInfo.has(EventKeys.timestamp)) {
                String value = Constants2.value;
                eventInfo.put(EventKeys.timestamp, Calendar.getInstance().getTimeInMillis());
            }
        } catch (JSONException e) {
            // The JSON error is logged and swallowed, so the event is still forwarded, possibly
            // without its defaults.
            AdQualityLogger.logError(TAG, TAG, StringFog.decrypt("", ""), e, null, false);
        }
        return eventInfo;
    }

    /**
     * Prefixes the runtime subclass name, so log lines show which concrete listener handled the
     * event.
     */
    public final void logEvent(String eventName, JSONObject eventInfo) {
        AdQualityLogger.logInfo(TAG, TAG, MessageBuilder.join("", "", new StringBuilder().append(getClass().getName()), eventName), eventInfo, false);
    }
}
