/*
 * Abstract hooks for a select: try to claim it, and list its clauses' continuations.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;

public abstract class SelectAwaiter {
    public abstract boolean trySelect(Object select);

    public abstract Continuation[] getClauses(Object select);
}
