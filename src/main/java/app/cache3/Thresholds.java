/*
 * Immutable trio of byte thresholds: limit, brake and cut. Each is printed by name.
 */
package app.cache3;

public record Thresholds(
    long limitBytes,
    long brakeBytes,
    long cutBytes
) {

    @Override
    public String toString() {
        return "Thresholds(limitBytes=" + limitBytes + ", brakeBytes=" + brakeBytes + ", cutBytes=" + cutBytes + ")";
    }
}
