/*
 * Holds a shared integer constant of zero and runs a class initializer when the class first loads.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.HashMap;

public abstract class AdConstants {
    public static final int DEFAULT_VALUE = 0;

    static {
        StringFog.decrypt("", "");
        new HashMap();
        new HashMap();
        new HashMap();
    }
}
