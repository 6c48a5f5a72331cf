/*
 * Immutable holder that pairs a ContextHolder with the Dispatcher that serves it and a tag string.
 */
package ads.adapter;

public final class RequestInfo {
    public final ContextHolder request;
    public final Dispatcher handler;
    public final String tag;

    public RequestInfo(ContextHolder contextHolder, Dispatcher dispatcher, String tag) {
        this.request = contextHolder;
        this.handler = dispatcher;
        this.tag = tag;
    }
}
