/*
 * Declares an abstract base type with no members of its own.
 */
package ads.adapter;

public abstract class EmptyBase {
}
