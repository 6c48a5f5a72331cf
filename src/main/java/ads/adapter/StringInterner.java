/*
 * Keeps equal strings as one shared instance by caching them in a static map.
 */
package ads.adapter;

import java.util.HashMap;

public abstract class StringInterner {

    public static final HashMap cache = new HashMap();

    /**
     * The first call for a string stores and returns it; later equal strings get that first
     * instance. A null input is stored and returned as null.
     */
    public static String intern(String str) {
        HashMap hashMap = cache;
        String str2 = (String) hashMap.get(str);
        if (str2 == null) {
            hashMap.put(str, str);
            return str;
        }
        return str2;
    }
}
