/*
 * Sentinel symbols for null, uninitialized and done states, compared by reference so they never
 * clash with real values.
 */
package app.coroutines;

import kotlinx.coroutines.internal.Symbol;

import org.jetbrains.annotations.NotNull;

public abstract class Markers {

    @NotNull
    public static final Symbol NULL_MARKER = new Symbol("NULL");

    @NotNull
    public static final Symbol UNINITIALIZED_MARKER = new Symbol("UNINITIALIZED");

    @NotNull
    public static final Symbol DONE_MARKER = new Symbol("DONE");
}
