/*
 * Immutable snapshot of a pool: held, reserved, retired and next-held bytes, plus a slot count. It
 * is printed field by field.
 */
package app.cache3;

public record Pool(
    long heldBytes,
    long reservedBytes,
    int slots,
    long retiredBytes,
    long nextHeldBytes
) {

    @Override
    public String toString() {
        return "Pool(heldBytes=" + heldBytes
                + ", reservedBytes=" + reservedBytes
                + ", slots=" + slots
                + ", retiredBytes=" + retiredBytes
                + ", nextHeldBytes=" + nextHeldBytes
                + ")";
    }
}
