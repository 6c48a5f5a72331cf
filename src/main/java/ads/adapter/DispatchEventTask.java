/*
 * A task that lets each registered interceptor add fields to an event payload. It then moves two
 * meta keys out of the payload into a separate object. Finally, it hands the event name, the
 * reduced payload, the meta object and an EventSendCallback to the manager's sender.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u1e6a;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchEventTask extends SafeRunnable {
    public final EventManager manager;
    public final String eventName;
    public final JSONObject payload;

    public DispatchEventTask(EventManager eventManager, String str, JSONObject jSONObject) {
        this.manager = eventManager;
        this.eventName = str;
        this.payload = jSONObject;
    }

    @Override
    public final void doRun() {
        EventManager eventManager = this.manager;
        String str = this.eventName;
        JSONObject jSONObject = this.payload;
        eventManager.getClass();
        // The loop iterates a HashSet copy, so interceptors can be added or removed meanwhile
        // without a ConcurrentModificationException. The copy also drops duplicates and gives no
        // fixed order.
        Iterator it = new HashSet(eventManager.interceptors).iterator();
        while (it.hasNext()) {
            JSONObject extra = ((u1e6a) it.next()).a(str, jSONObject);
            if (extra != null) {
                // Extra fields are merged into the payload in place, so later interceptors see
                // what earlier ones added.
                JsonUtils.merge(jSONObject, extra, false);
            }
        }
        JSONObject jSONObject2 = new JSONObject();
        try {
            // JSONObject.remove returns null for a missing key, and put with a null value stores
            // nothing. An absent meta key is therefore simply left out of the meta object.
            jSONObject2.put(EventKeys.PRIMARY_META_KEY, jSONObject.remove(EventKeys.PRIMARY_META_KEY));
            jSONObject2.put(EventKeys.SECONDARY_META_KEY, jSONObject.remove(EventKeys.SECONDARY_META_KEY));
        } catch (JSONException unused) {
        }
        // The payload sent here no longer contains the two meta keys.
        eventManager.sender.send(str, jSONObject, jSONObject2, new EventSendCallback(eventManager, str));
    }
}
