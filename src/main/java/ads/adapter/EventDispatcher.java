/*
 * Holds the state one dispatcher needs: the Android context, a read-only copy of the endpoint
 * list, a request queue, event storage and a single-thread executor. A static read-only map
 * assigns decrypted names the value 1 or 2.
 */
package ads.adapter;

import android.content.Context;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EventDispatcher {
    public static final Map<String, Integer> statusCodes;

    public final Context context;

    public final List endpoints;

    public final ExecutorService executor;

    public final TaskQueueHolder requestQueue;

    public final EventStorage storage;

    static {
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put( StringFog.decrypt("", ""), 1);
        hashMap.put( StringFog.decrypt("", ""), 2);
        hashMap.put( StringFog.decrypt("", ""), 1);
        hashMap.put( StringFog.decrypt("", ""), 2);
        statusCodes = Collections.unmodifiableMap((Map)hashMap);
    }

    public EventDispatcher(Context context, List endpoints1) {
        TaskQueueHolder queueHolder = new TaskQueueHolder();
        EventStorage eventStorage = new EventStorage();
        this.context = context;
        this.requestQueue = queueHolder;
        this.storage = eventStorage;
        // Copying before wrapping means later changes to the caller's list don't reach endpoints.
        // Callers also can't modify the list through this field.
        this.endpoints = Collections.unmodifiableList(new ArrayList<>(endpoints1));
        // One worker thread runs submitted work in submission order.
        this.executor = Executors.newSingleThreadExecutor();
    }
}
