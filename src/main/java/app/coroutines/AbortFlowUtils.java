/*
 * Rethrows an abort exception unless its owner is the given object, compared by identity.
 */
package app.coroutines;

import kotlinx.coroutines.flow.internal.AbortFlowException;

public abstract class AbortFlowUtils {
    public static final void checkOwnership(AbortFlowException exception, Object owner) {
        if (exception.owner != owner) throw exception;
    }
}
