/*
 * Single mutable, nullable position value that can be updated in place.
 */
package app.preload;

public final class MutablePosition {
    public Long position;
}
