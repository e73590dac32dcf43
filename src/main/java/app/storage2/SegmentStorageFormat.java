/*
 * Validated segment layout: a piece size and a pieces-per-segment count, with the segment byte
 * length derived from them. The constructor rejects non-positive inputs and computes the length in
 * long arithmetic, and equality depends only on the two inputs.
 */
package app.storage2;

/**
 * Segment layout: each segment holds {@link #piecesPerSegment} pieces of
 * {@link #pieceLengthBytes} bytes. Version is fixed at 1.
 */
public final class SegmentStorageFormat {
    public final int pieceLengthBytes;
    public final int piecesPerSegment;
    public final long segmentLengthBytes;

    public SegmentStorageFormat(int pieceLengthBytes, int piecesPerSegment) {
        this.pieceLengthBytes = pieceLengthBytes;
        this.piecesPerSegment = piecesPerSegment;
        // The fields are assigned before this check runs, but a failure throws, so an invalid
        // instance is never returned.
        if (!(pieceLengthBytes > 0 && piecesPerSegment > 0)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Widening to long before multiplying avoids int overflow: 1048576 bytes times 4096 pieces
        // gives 4294967296, which is beyond int range.
        this.segmentLengthBytes = (long) pieceLengthBytes * piecesPerSegment;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SegmentStorageFormat)) return false;
        SegmentStorageFormat other = (SegmentStorageFormat) o;
        if (pieceLengthBytes != other.pieceLengthBytes) return false;
        if (piecesPerSegment != other.piecesPerSegment) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(pieceLengthBytes);
        result = 31 * result + Integer.hashCode(piecesPerSegment);
        // The constant 1 matches the fixed version printed by toString; it shifts every hash
        // equally and never separates instances.
        result = 31 * result + Integer.hashCode(1);
        return result;
    }

    @Override
    public final String toString() {
        return "SegmentStorageFormat(pieceLengthBytes=" + pieceLengthBytes + ", piecesPerSegment=" + piecesPerSegment + ", version=1)";
    }
}
