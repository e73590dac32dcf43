/*
 * A SourceResult carrying a SourceFailureReason; equality stays identity-based, since equals isn't
 * overridden.
 */
package app.preparation;

public final class ErrorState implements SourceResult {
    public final SourceFailureReason error;

    public ErrorState(SourceFailureReason reason) {
        this.error = reason;
    }
}
