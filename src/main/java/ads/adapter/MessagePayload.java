/*
 * Pairs a JSONObject with an id string; the one-argument constructor assigns a fresh random UUID
 * as the id, while the other constructor takes the caller's id.
 */
package ads.adapter;

import java.util.UUID;

import org.json.JSONObject;

public final class MessagePayload {
    public final JSONObject json;
    public final String id;

    public MessagePayload(JSONObject jSONObject) {
        String uuid = UUID.randomUUID().toString();
        this.json = jSONObject;
        this.id = uuid;
    }

    public MessagePayload(String str, JSONObject jSONObject) {
        this.json = jSONObject;
        this.id = str;
    }
}
