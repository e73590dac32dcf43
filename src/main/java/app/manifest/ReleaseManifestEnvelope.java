/*
 * Pairs a manifest payload with its signature as raw byte arrays, and gives them content-based
 * equality, hashing and printing.
 */
package app.manifest;

import java.util.Arrays;

public final class ReleaseManifestEnvelope {
    /**
     * The constructor stores both arrays as passed, so later changes to them change equality and
     * the hash.
     */
    public final byte[] payload;
    public final byte[] signature;

    public ReleaseManifestEnvelope(byte[] payload, byte[] signature) {
        this.payload = payload;
        this.signature = signature;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReleaseManifestEnvelope)) return false;
        ReleaseManifestEnvelope other = (ReleaseManifestEnvelope) o;
        // Compares element by element, so envelopes holding equal bytes in distinct arrays are
        // equal.
        if (!Arrays.equals(this.payload, other.payload)) return false;
        if (!Arrays.equals(this.signature, other.signature)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result = Arrays.hashCode(this.payload);
        result = 31 * result + Arrays.hashCode(this.signature);
        return result;
    }

    @Override
    public final String toString() {
        // Prints every byte as a decimal list, so the output grows with the payload size.
        return "ReleaseManifestEnvelope(payload=" + Arrays.toString(this.payload) + ", signature=" + Arrays.toString(this.signature) + ")";
    }
}
