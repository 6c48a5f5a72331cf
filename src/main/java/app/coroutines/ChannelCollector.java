/*
 * Flow collector that forwards every emitted value to a send channel.
 */
package app.coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.FlowCollector;

public final class ChannelCollector implements FlowCollector {

    private final SendChannel channel;

    public ChannelCollector(SendChannel channel) {
        this.channel = channel;
    }


    public Object emit(Object value, Continuation continuation) {
        Object result = channel.send(value, continuation);

        // Passes the suspension marker through so the caller suspends while send waits; otherwise
        // reports completion with Unit.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
