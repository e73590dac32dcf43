/*
 * Mutable holder of a count, a value and a set flag, all public.
 */
package app.background;

public final class PendingState {
    public int count;
    public Object data;

    public boolean isSet;

    public boolean isSet() {
        return isSet;
    }
}
