/*
 * Checks whether a value string is empty and, if so, posts a message through the session's
 * dispatcher on the dispatcher handler. In either case it then schedules a ReportSender that
 * carries the empty flag.
 */
package ads.adapter;

import android.text.TextUtils;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class EmptyCheckTask extends SafeRunnable {
    public final ReportRequest owner;
    public final String value;

    public EmptyCheckTask(ReportRequest owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void doRun() {
        final ReportTarget target = owner.target;
        // TextUtils.isEmpty counts both null and "" as empty, so either one posts the message and
        // sends hasError as true.
        final boolean hasError = TextUtils.isEmpty(value);

        if (hasError) {
            MessageDispatcher dispatcher = target.controller.session.environment.services.dispatcher;
            String text = StringFog.decrypt("", "");
            String detail = StringFog.decrypt("", "");
            MessageDispatcher.getHandler().post(new DispatchMessageTask(dispatcher, text, detail));
        }

        TaskExecutor.execute(new ReportSender(target, hasError));
    }
}
