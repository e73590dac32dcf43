/*
 * Implements Config by carrying one SourceAttempt fixed at construction.
 */
package app.preparation;

public final class SourceWrapper implements Config {
    public final SourceAttempt source;

    public SourceWrapper(SourceAttempt source) {
        this.source = source;
    }
}
