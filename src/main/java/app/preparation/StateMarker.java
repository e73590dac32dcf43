/*
 * A marker interface with no members; LimitedTimeout implements it and StateHolder stores one.
 */
package app.preparation;

public interface StateMarker {
}
