/*
 * Flow collector that discards every value and completes at once, through one shared instance.
 */
package app.coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class EmptyCollector implements FlowCollector {

    public static final EmptyCollector INSTANCE;

    private EmptyCollector() {
    }

    public Object emit(Object value, Continuation continuation) {
        return Unit.INSTANCE;
    }

    static {
        EmptyCollector instance = new EmptyCollector();
        INSTANCE = instance;
    }
}
