/*
 * Tracks one ad unit's current state and issue level. On some state changes it builds a multi-line
 * log message from the unit id, network, placement, error code and message, state, and issue text.
 * Failure states are logged through AdQualityLogger.logError. Other logged states are written with
 * Log.w only when logging is forced or the configured level allows warnings. reportState reads the
 * fields as they are at call time, so callers must set them beforehand for them to appear.
 */
package ads.adapter;

import android.util.Log;

import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class AdStateLogger {

    public static final String NO_PLACEMENT = StringFog.decrypt("", "");
    public String adUnitId;
    public AdIssue level;
    public String networkName;
    public String placement;
    public String errorCode;
    public String errorMessage;
    public String extra;
    public AdState state;

    public AdStateLogger(String adUnitId) {
        state = AdState.NONE;
        level = AdIssue.NONE;
        this.adUnitId = adUnitId;
    }

    /**
     * A null issue, or an ordinal outside 1 to 5, returns null, so no issue line is appended.
     * Ordinals 1 and 2 are formatted with the unit id and placement, and ordinal 1 also uses
     * extra.
     */
    public final String buildLevelMessage(AdIssue issue) {
        if (issue != null) {
            switch (issue.ordinal()) {
                case 1:
                    return String.format(
                        StringFog.decrypt(
                            "",
                            ""
                        ),
                        new Object[]{adUnitId, placement, extra}
                    );
                case 2:
                    return String.format(
                        StringFog.decrypt(
                            "","" ),
                        adUnitId,
                        placement
                    );
                case 3:
                    return StringFog.decrypt(
                        "",
                        ""
                    );
                case 4:
                    return StringFog.decrypt(
                        "",
                        ""
                    );
                case 5:
                    return StringFog.decrypt(
                        "", ""
                    );
            }
        }
        return null;
    }

    public final void reportState(AdState newState) {
        // The issue level is reset for every state except WARNING, so only a warning report keeps
        // its level text.
        state = newState;
        if (newState != AdState.WARNING) {
            this.level = AdIssue.NONE;
        }
        // Ordinals 1 and 2 only read the clock and log nothing. Ordinal 3 has no break, so it
        // falls through into the message-building code shared with 4 and 5. Every other ordinal
        // does nothing.
        switch (newState.ordinal()) {
            case 1:
                System.currentTimeMillis();
                break;
            case 2:
                System.currentTimeMillis();
                break;
            case 3:
                System.currentTimeMillis();
            case 4:
            case 5:
                // Unit ids equal to this one value skip logging entirely.
                if (!adUnitId.equals(StringFog.decrypt("", ""))) {
                    StringBuilder sb = new StringBuilder();
                    StringBuilder sb2 = new StringBuilder();
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(StringFog.decrypt("", ""));
                    sb3.append(adUnitId);
                    String format = MessageFormatter2.appendAndBuild(
                        "",
                        "", sb3);
                    // The network name, followed by a space, appears only when it is set.
                    if (networkName != null) {
                        format = format + networkName + " ";
                    }
                    sb2.append(
                            format + StringFog.decrypt("", ""));
                    sb2.append("\n");
                    sb.append(sb2.toString());
                    String str2 = null;
                    // A placement line is added only when both the unit id and the placement are
                    // non-null. The NO_PLACEMENT marker is replaced by other text unless the state
                    // is SHOW_FAILED.
                    String str3 = (adUnitId == null || placement == null) ? null : MessageFormatter.appendAndBuild( "", "",
                            new StringBuilder().append(adUnitId),
                            (placement.equals(NO_PLACEMENT) && state != AdState.SHOW_FAILED) ? StringFog.decrypt(
                                "", "") : placement);
                    if (str3 != null) {
                        sb.append(str3.concat("\n"));
                    }
                    // An error line needs both a code and a message; if either is null, no error
                    // line is added.
                    if (!(errorCode == null || errorMessage == null)) {
                        str2 = StringFog.decrypt("", "") + errorCode + StringFog.decrypt("",
                                "") + errorMessage;
                    }
                    if (str2 != null) {
                        sb.append(str2.concat("\n"));
                    }
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append(StringFog.decrypt("", ""));
                    // WARNING is printed with its own label; every other state is printed by its
                    // enum name.
                    sb4.append(state == AdState.WARNING ? StringFog.decrypt("",
                            "") : state.name());
                    sb4.append("\n");
                    sb.append(sb4.toString());
                    // Failure states log as errors and return before the issue line is added, so
                    // level text never appears in failure logs.
                    if (state == AdState.LOAD_FAILED || state == AdState.SHOW_FAILED) {
                        String message = sb.toString();
                        String tag = StringFog.decrypt(
                            "", ""
                        );
                        AdQualityLogger.logError(tag, tag, message, true);
                        return;
                    }
                    String a = buildLevelMessage(level);
                    if (a != null) {
                        sb.append(StringFog.decrypt("", "") + a);
                    }
                    String message2 = sb.toString();
                    String decrypt = StringFog.decrypt(
                        "", ""
                    );
                    // Without forced logging or a warning-level config, the message is built but
                    // never written.
                    if (AdQualityLogger.isLoggingForced() || AdQualityLogger.getConfig().shouldPrintLog(
                        ISAdQualityLogLevel.WARNING)) {
                        Log.w(AdQualityLogger.formatTag(decrypt), message2);
                        return;
                    }
                    return;
                }
                return;
            default:
        }
    }
}
