/*
 * PayloadReader outcome saying the current span still needs this many available bytes.
 */
package app.cache3;

/** The current span does not yet contain [availableBytesRequired]. */
public record NeedMore(
    long availableBytesRequired
) implements PayloadReader {

    @Override
    public String toString() {
        return "NeedMore(availableBytesRequired=" + availableBytesRequired + ")";
    }
}
