/*
 * Runs one dispatch with this task pushed onto the front of a shared call list, then removes it.
 */
package ads.adapter;

import java.util.List;

public final class NestedCallTask
extends SafeRunnable {
    public final Dispatcher handler;
    public final List list;
    public final ContextHolder context;
    public final RequestContext request;

    public NestedCallTask(List list, Dispatcher dispatcher, RequestContext requestContext, ContextHolder contextHolder) {
        this.list = list;
        this.handler = dispatcher;
        this.request = requestContext;
        this.context = contextHolder;
    }

    @Override
    public final void doRun() {
        // During dispatch, index 0 holds this task. The matching remove runs only if dispatch
        // returns normally, so an exception leaves this entry in the list.
        this.list.add(0, this);
        this.handler.dispatch(this.request, this.request.identifier, this.context, this.list);
        this.list.remove(0);
    }
}
