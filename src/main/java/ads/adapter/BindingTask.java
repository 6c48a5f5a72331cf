/*
 * SafeRunnable that hands a Dispatcher four things when performed: the provider's request context,
 * that context's payload, the provider's context holder, and the stored item list.
 */
package ads.adapter;

import java.util.ArrayList;

public final class BindingTask
        extends SafeRunnable {

    public final ArrayList items;
    public final Dispatcher executor;
    public final AdProvider provider;

    public BindingTask(AdProvider adServerRequestTask, Dispatcher dispatcher, ArrayList arrayList) {
        this.provider = adServerRequestTask;
        this.executor = dispatcher;
        this.items = arrayList;
    }

    @Override
    public final void perform() {
        // The provider's fields are read when perform runs, not at construction, so later changes
        // to them are seen.
        this.executor.dispatch(provider.requestContext,
                provider.requestContext.payload,
                provider.contextHolder,
                items
        );
    }
}
