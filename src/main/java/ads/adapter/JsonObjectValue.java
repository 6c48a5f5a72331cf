/*
 * Represents an object literal whose entries are ValueNode children under interned keys, and
 * resolves it into an org.json JSONObject. Each child resolves against the same request and
 * context, and its value is stored under its key. Equality and hash code follow the key-to-node
 * map.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.u196;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonObjectValue extends ValueNode {
    public final HashMap values = new HashMap();

    public JsonObjectValue(HashMap hashMap) {
        // Keys are interned while the entries are copied into this node's own map, so later
        // changes to the caller's map do not affect this node.
        for (String str : (Set<String>) hashMap.keySet()) {
            this.values.put(StringInterner.intern(str), (ValueNode) hashMap.get(str));
        }
    }

    @Override
    public final ValueResult doResolve(RequestContext requestContext, ContextHolder contextHolder) {
        JSONObject jSONObject = new JSONObject();
        // HashMap iteration order is unspecified, so the children resolve in no fixed order, and a
        // child that throws stops the rest.
        for (String str : (Set<String>) this.values.keySet()) {
            ValueResult result = ((ValueNode) this.values.get(str)).resolve(requestContext, contextHolder);
            try {
                jSONObject.put(str, result.value);
            } catch (JSONException e) {
                StringBuilder sb = new StringBuilder();
                sb.append(StringFog.decrypt("", ""));
                sb.append(result.value);
                throw new u196(contextHolder, requestContext, MessageFormatter.format("", "", sb, str), e);
            }
        }
        return new ValueResult(jSONObject);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        HashMap hashMap = this.values;
        HashMap hashMap2 = ((JsonObjectValue) obj).values;
        if (hashMap != null) {
            return hashMap.equals(hashMap2);
        }
        if (hashMap2 == null) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        HashMap hashMap = this.values;
        if (hashMap != null) {
            return hashMap.hashCode();
        }
        return 0;
    }

    @Override
    public final String toString() {
        if (this.values.isEmpty()) {
            return StringFog.decrypt("", "");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(StringFog.decrypt("", ""));
        // z marks the first entry, so the separator goes only between entries and not before the
        // first one.
        boolean z = true;
        for (String str : (Set<String>) this.values.keySet()) {
            if (!z) {
                sb.append(StringFog.decrypt("", ""));
            }
            sb.append(StringFog.decrypt("", ""));
            sb.append(str);
            sb.append(StringFog.decrypt("", ""));
            sb.append(this.values.get(str));
            z = false;
        }
        sb.append(StringFog.decrypt("", ""));
        return sb.toString();
    }
}
