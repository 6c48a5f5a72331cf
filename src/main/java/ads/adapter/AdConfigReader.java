/*
 * Reads ad settings from a JSON config object, falling back to fixed defaults when a key is
 * missing. Each getter copies the config reference inside synchronized(this) and then reads from
 * it outside the lock. A config swapped in by another thread is therefore seen either fully or not
 * at all. getMaxAdsCount can switch to getDefaultLimit in debug mode when a flag is set.
 * getMergedAdNetworks joins a list taken from the ConfigSource with a second list taken from the
 * config.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdConfigReader
        extends BaseConfig {
    public static final String keyRoot =
         StringFog.decrypt("",
                 "");
    public static final String keyRetry = StringFog.decrypt(
             "",
             "");
    public static final String keyExpiry = StringFog.decrypt(
             "",
             "");
    /**
     * 120 seconds converted to milliseconds, which is 120000.
     */
    public final int timeoutMillis = (int) TimeUnit.SECONDS.toMillis(120L);
    public final String cacheKey =
             StringFog.decrypt(
                     "",
                     "");
    public final String defaultValue = StringFog.decrypt("", "");

    public AdConfigReader(ConfigSource configSource) {
        this.source = configSource;
    }

    /**
     * Reads a string nested one object deep; defaultValue is returned when the nested object is
     * absent or lacks the key.
     */
    public final String getString() {
        JSONObject jSONObject;
        synchronized (this) {
            jSONObject = this.config;
        }
        JSONObject optJSONObject = jSONObject.optJSONObject(StringFog.decrypt(
                 "",
                 ""));
        return optJSONObject != null ? optJSONObject.optString(StringFog.decrypt(
                 "",
                 ""), this.defaultValue) : this.defaultValue;
    }

    public final long getExpiryMillis() {
        JSONObject jSONObject;
        synchronized (this) {
            jSONObject = this.config;
        }
        // optLong yields 0 when the key is missing or its value cannot be read as a number.
        return jSONObject.optLong(keyExpiry, 0);
    }

    public final long getRetryMillis() {
        JSONObject jSONObject;
        synchronized (this) {
            jSONObject = this.config;
        }
        return jSONObject.optLong(keyRetry, 0);
    }

    /**
     * In debug mode with the flag true, the result comes from getDefaultLimit (1000000 unless
     * configured); otherwise it comes from the root config, or 9850 when that key is absent.
     */
    public final int getMaxAdsCount() {
        JSONObject jSONObject;
        if (((MainThreadServices) SdkContext.getInstance()).debugMode) {
            synchronized (this) {
                jSONObject = this.config;
            }
            if (jSONObject.optBoolean(StringFog.decrypt(
                     "",
                     ""), false)) {
                return getDefaultLimit();
            }
        }
        return getRootConfig().optInt(StringFog.decrypt(
                 "",
                 ""), 9850);
    }

    public final int getMinInterval() {
        JSONObject jSONObject;
        synchronized (this) {
            jSONObject = this.config;
        }
        return jSONObject.optInt(StringFog.decrypt(
                 "",
                 ""), 40);
    }

    /**
     * The result holds the source's entries first, then the config's entries; duplicates are kept
     * and either part may be empty.
     */
    public final List getMergedAdNetworks() {
        ConfigSource source = this.source;
        JSONObject data = source.data;
        String key = source.key;
        List list = new ArrayList<>();
        JSONArray array = data.optJSONArray(key);
        if (array != null) {
            list = JsonUtils.toList(array);
        }
        JSONObject jSONObject;
        synchronized (this) {
            jSONObject = this.config;
        }
        String extraKey = StringFog.decrypt("", "");
        List fallback = new ArrayList<>();
        JSONArray extraArray = jSONObject.optJSONArray(extraKey);
        // The empty fallback makes addAll a no-op when the config has no such array.
        list.addAll(extraArray != null ? JsonUtils.toList(extraArray) : fallback);
        return list;
    }

    public final int getDefaultLimit() {
        JSONObject jSONObject;
        synchronized (this) {
            jSONObject = this.config;
        }
        // 1000000 is used when the config holds no limit.
        return jSONObject.optInt(StringFog.decrypt(
                 "",
                 ""), 1000000);
    }
}
