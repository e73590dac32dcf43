/*
 * PayloadSource variant that wraps a PayloadReader instead of in-memory bytes.
 */
package app.cache3;

public final class SourceHolder implements PayloadSource {
    public final PayloadReader source;

    public SourceHolder(PayloadReader source) {
        this.source = source;
    }
}
