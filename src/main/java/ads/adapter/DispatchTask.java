/*
 * Runnable task that calls invokeHandler on the target's ContextHolder. It passes a handler key
 * built by StringConcat from name, both flags false, and the stored argument list.
 */
package ads.adapter;

import java.util.List;

public final class DispatchTask extends SafeRunnable {
    public final List args;
    public final String name;
    public final EventSource target;

    public DispatchTask(EventSource target, String name, List args) {
        this.target = target;
        this.name = name;
        this.args = args;
    }

    @Override
    public final void doRun() {
        EventSource target = this.target;
        String name = this.name;
        List args = this.args;
        ContextHolder.invokeHandler(target.contextHolder, StringConcat.concat("", "", new StringBuilder(), name), false, false, args);
    }
}
