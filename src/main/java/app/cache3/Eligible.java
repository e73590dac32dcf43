/*
 * Eligibility outcome that grants eligibility and records how many bytes are free.
 */
package app.cache3;

/** Eligible, with [freeBytes] free. */
public record Eligible(
    long freeBytes
) implements Eligibility {

    @Override
    public String toString() {
        return "Eligible(freeBytes=" + freeBytes + ")";
    }
}
