/*
 * Builds one configuration entry from a JSONObject in a single constructor pass. It sets its own
 * fields and the ones inherited from ConfigBase. Every read uses an opt* getter, so missing or
 * mistyped keys fall back to defaults instead of throwing.
 */
package ads.adapter;

import android.text.TextUtils;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ParsedConfig extends ConfigBase {
    public final String name;
    public final String label;
    public final int priority;
    public final boolean visible;
    public boolean active;

    public ParsedConfig(JSONObject config) {
        // Set to false first, then overwritten below by the JSON value, which also defaults to
        // false when absent.
        active = false;
        name = config.optString(StringFog.decrypt("", ""));
        label = config.optString(StringFog.decrypt("", ""));
        // Defaults to -1 when the key is missing or cannot be read as a number.
        priority = config.optInt(StringFog.decrypt("", ""), -1);
        visible = config.optBoolean(StringFog.decrypt("", ""));
        active = config.optBoolean(StringFog.decrypt("", ""));
        identifier = config.optString(StringFog.decrypt("", ""));
        // An empty or missing string yields null. Otherwise the string is split into a fixed-size
        // list backed by the split array.
        values = (TextUtils.isEmpty(config.optString(StringFog.decrypt("", "")))) ? null :
                Arrays.asList(config.optString(StringFog.decrypt("", "")).split(StringFog.decrypt("", "")));
        enabled = config.optBoolean(StringFog.decrypt("", ""));
        // Unlike the other flags, this one defaults to true when absent.
        allowed = config.optBoolean(StringFog.decrypt("", ""), true);
        // True if one string key is non-empty or either of two boolean keys is true.
        hasOverride = !TextUtils.isEmpty(config.optString(StringFog.decrypt("", ""))) ||
                config.optBoolean(StringFog.decrypt("", ""))
                || config.optBoolean(StringFog.decrypt("", ""));
        strict = config.optBoolean(StringFog.decrypt("", ""));
        cached = config.optBoolean(StringFog.decrypt("", ""));
        silent = config.optBoolean(StringFog.decrypt("", ""));
        tracked = config.optBoolean(StringFog.decrypt("", ""));
        logged = config.optBoolean(StringFog.decrypt("", ""));
        JSONArray tmpCloseButtonTextureBase64 = config.optJSONArray(StringFog.decrypt("", ""));

        ArrayList list = null;
        // Java-null entries are skipped; a JSON null comes back from opt as JSONObject.NULL, which
        // is not null and is kept.
        if (tmpCloseButtonTextureBase64 != null) {
            list = new ArrayList<>();
            for (int i = 0; i < tmpCloseButtonTextureBase64.length(); i++) {
                Object object = tmpCloseButtonTextureBase64.opt(i);
                if (object != null) {
                    list.add(object);
                }
            }
        }

        // When the array is absent, items keeps its inherited value instead of being set to null.
        if (list != null) items = list;
    }
}
