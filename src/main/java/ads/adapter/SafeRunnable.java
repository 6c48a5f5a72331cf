/*
 * Base for tasks whose work lives in doRun. run calls it and routes any Throwable to reportError,
 * which reports through Logger and then writes to LogWriter, so nothing escapes to the running
 * thread.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

import org.json.JSONException;

public abstract class SafeRunnable implements Runnable {
    public static final String LOG_TAG = StringFog.decrypt("", "");

    public abstract void doRun() throws JSONException;

    public void reportError(Throwable th) {
        String message = StringFog.decrypt("", "") + getClass().getName();
        String details = MessageFormatter2.build("", "", new StringBuilder().append(StringFog.decrypt("", "")).append(getClass().getName()));
        // A failure inside Logger.report is swallowed so the LogWriter lines below still run.
        try {
            Logger.report(LOG_TAG, message, details, th, null, null, false, false, false);
        } catch (Throwable unused) {
        }
        LogWriter.log(LOG_TAG, StringFog.decrypt("", "") + getClass().getName());
        LogWriter.logThrowable(LOG_TAG, LOG_TAG, StringFog.decrypt("", ""), th, null, false);
    }

    @Override
    public final void run() {
        try {
            doRun();
        } catch (Throwable th) {
            // This guards against reportError itself throwing, including in subclasses that
            // override it.
            try {
                reportError(th);
            } catch (Throwable unused) {
            }
        }
    }
}
