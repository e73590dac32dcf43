/*
 * A SourceResult carrying one boolean; equals isn't overridden, so instances compare by identity.
 */
package app.preparation;

public final class FlagState implements SourceResult {
    public final boolean flag;

    public FlagState(boolean flag) {
        this.flag = flag;
    }
}
