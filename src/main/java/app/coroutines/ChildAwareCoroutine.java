/*
 * Scope coroutine that does not cancel itself when a child fails with ChildCancelledException.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.internal.ChildCancelledException;
import kotlinx.coroutines.internal.ScopeCoroutine;

final class ChildAwareCoroutine extends ScopeCoroutine {

    public ChildAwareCoroutine(CoroutineContext parentContext, Continuation uCont) {
        super(parentContext, uCont);
    }


    @Override
    public boolean childCancelled(Throwable cause) {
        // Returning true marks the cause as handled without cancelling this coroutine; any other
        // cause cancels it.
        if (cause instanceof ChildCancelledException) return true;
        return this.cancelImpl$kotlinx_coroutines_core(cause);
    }
}
