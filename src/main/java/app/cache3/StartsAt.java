/*
 * PollObserver value giving the byte offset where something starts.
 */
package app.cache3;

/** Starts at [offsetBytes]. */
public record StartsAt(
    long offsetBytes
) implements PollObserver {

    @Override
    public String toString() {
        return "StartsAt(offsetBytes=" + offsetBytes + ")";
    }
}
