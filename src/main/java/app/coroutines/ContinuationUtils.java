/*
 * Shared empty continuation array, so callers need not allocate a new one.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;

public abstract class ContinuationUtils {

    public static final Continuation[] EMPTY_CONTINUATIONS = new Continuation[0];
}
