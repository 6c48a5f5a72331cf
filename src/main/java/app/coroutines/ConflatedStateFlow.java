/*
 * Integer state flow kept in a shared flow with a replay of one, whose replayed item is the
 * current value.
 */
package app.coroutines;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.SharedFlowImpl;
import kotlinx.coroutines.flow.StateFlow;

final class ConflatedStateFlow extends SharedFlowImpl implements StateFlow {
    @Override
    public Integer getValue() {
        Integer value;
        synchronized (this) {
            value = ((Number) this.getLastReplayedLocked()).intValue();
        }
        return value;
    }


    public final boolean addToValue(int delta) {
        synchronized (this) {
            // Reading and emitting under one lock keeps concurrent adds from losing updates. With
            // DROP_OLDEST the emit never has to suspend.
            return this.tryEmit(((Number) this.getLastReplayedLocked()).intValue() + delta);
        }
    }

    public ConflatedStateFlow(int initialValue) {
        super(1, Integer.MAX_VALUE, BufferOverflow.DROP_OLDEST);
        this.tryEmit(initialValue);
    }

}
