/*
 * Immutable credit of bytes with a stalled-tick count and a revoked flag. It compares by all three
 * components.
 */
package app.cache3;

/** [revoked] marks a credit that has been taken back. */
public record Credit(
    int stalledTicks,
    long bytes,
    boolean revoked
) {

    @Override
    public int hashCode() {
        // The hash folds in bytes, then stalledTicks, then revoked. equals still compares all
        // components, so equal credits always hash alike.
        int result = Long.hashCode(bytes) * 31;
        result = (Integer.hashCode(stalledTicks) + result) * 31;
        return Boolean.hashCode(revoked) + result;
    }

    @Override
    public String toString() {
        return "Credit(bytes=" + bytes + ", stalledTicks=" + stalledTicks + ", revoked=" + revoked + ")";
    }
}
