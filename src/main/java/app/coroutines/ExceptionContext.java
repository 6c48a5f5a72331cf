/*
 * Coroutine context that carries an exception alongside a base context, to which it delegates
 * every context operation.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ExceptionContext implements CoroutineContext {
    private final CoroutineContext baseContext;

    public final Throwable exception;

    public ExceptionContext(Throwable exception, CoroutineContext baseContext) {
        this.baseContext = baseContext;
        this.exception = exception;
    }

    public Object fold(Object initial, Function2 operation) {
        return this.baseContext.fold(initial, operation);
    }


    public final CoroutineContext.Element get(CoroutineContext.Key key) {
        return this.baseContext.get(key);
    }


    public final CoroutineContext minusKey(CoroutineContext.Key key) {
        return this.baseContext.minusKey(key);
    }


    /**
     * Combining contexts or removing keys returns contexts built from the base, so the result no
     * longer carries the exception.
     */
    public final CoroutineContext plus(CoroutineContext other) {
        return this.baseContext.plus(other);
    }
}
