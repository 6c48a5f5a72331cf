/*
 * Continuation singleton with an empty coroutine context that ignores whatever result it is
 * resumed with.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation {

    public static final EmptyContinuation INSTANCE;

    private static final CoroutineContext context = (CoroutineContext)
            EmptyCoroutineContext.INSTANCE;

    private EmptyContinuation() {
    }


    public final CoroutineContext getContext() {
        return context;
    }


    /**
     * Empty body, so both values and exceptions passed in are dropped silently.
     */
    public final void resumeWith(Object result) {
    }

    static {
        EmptyContinuation instance = new EmptyContinuation();
        INSTANCE = instance;
    }
}
