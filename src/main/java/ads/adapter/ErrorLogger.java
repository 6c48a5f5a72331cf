/*
 * Turns an argument list into one Logger.log call. The list holds a message at index 0, a
 * Throwable at index 1, and optionally extra JSON and a Boolean flag. An error id is built from
 * the holder's log prefix, a separator and the hex hash of the message, so equal messages share an
 * id. Any exception thrown by the logger is swallowed.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ErrorLogger
extends ViewUtils {
    static {
        StringFog.decrypt("", "");
    }

    public static void logError(ContextHolder contextHolder, ArrayList arrayList) {
        String message = (String)ViewUtils.getArg(arrayList, 0, String.class);
        String prefix = contextHolder.getLogPrefix();
        String separator = StringFog.decrypt("", "");
        // For example, a message whose hashCode is 255 gives the suffix ff. A null message would
        // throw NullPointerException here.
        String errorId = new StringBuilder().append(prefix).append(separator).append(Integer.toHexString(message.hashCode())).toString();
        Throwable throwable = (Throwable)ViewUtils.getArg(arrayList, 1, Throwable.class);
        boolean flag = false;
        // With two or fewer arguments, no JSON is passed and the last flag is false.
        if (arrayList.size() <= 2) {
            String logPrefix = contextHolder.getLogPrefix();
            try {
                Logger.log(logPrefix, message, errorId, throwable, null, null, true, false, false);
            }
            catch (Throwable ignored) {}
        } else {
            JSONObject jSONObject;
            // Index 2 may be a JSONObject followed by an optional Boolean at index 3, or index 2
            // may itself be the Boolean. In any other layout the flag stays false.
            if (ViewUtils.hasArg(arrayList, 2, JSONObject.class)) {
                jSONObject = (JSONObject)ViewUtils.getArg(arrayList, 2, JSONObject.class);
                flag = arrayList.size() > 3 && ViewUtils.hasArg(arrayList, 3, Boolean.class) ? (Boolean)ViewUtils.getArg(arrayList, 3, Boolean.class) : false;
            } else {
                flag = ViewUtils.hasArg(arrayList, 2, Boolean.class) ? (Boolean)ViewUtils.getArg(arrayList, 2, Boolean.class) : false;
                jSONObject = null;
            }
            String logPrefix = contextHolder.getLogPrefix();
            try {
                Logger.log(logPrefix, message, errorId, throwable, null, jSONObject, true, false, flag);
            }
            catch (Throwable ignored) {}
        }
    }
}
