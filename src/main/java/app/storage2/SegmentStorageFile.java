/*
 * Value type describing one file's place in segment storage: its index, starting byte offset, byte
 * length, and whether it is padding. Equality, hashing and toString all cover all four fields, so
 * instances behave consistently as map keys or set members.
 */
package app.storage2;

public final class SegmentStorageFile {
    public final int index;
    public final long offsetBytes;
    public final long lengthBytes;
    public final boolean isPad;

    public SegmentStorageFile(int index, long offsetBytes, long lengthBytes, boolean isPad) {
        this.index = index;
        this.offsetBytes = offsetBytes;
        this.lengthBytes = lengthBytes;
        this.isPad = isPad;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SegmentStorageFile)) return false;
        SegmentStorageFile other = (SegmentStorageFile) o;
        // All four primitive fields must match exactly for two instances to be equal.
        if (index != other.index) return false;
        if (offsetBytes != other.offsetBytes) return false;
        if (lengthBytes != other.lengthBytes) return false;
        if (isPad != other.isPad) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes the fields in declaration order with multiplier 31, the same fields equals
        // compares; for example, index 1 seeds result 1 before offsetBytes is folded in.
        int result = Integer.hashCode(index);
        result = 31 * result + Long.hashCode(offsetBytes);
        result = 31 * result + Long.hashCode(lengthBytes);
        result = 31 * result + Boolean.hashCode(isPad);
        return result;
    }

    @Override
    public final String toString() {
        return "SegmentStorageFile(index=" + index + ", offsetBytes=" + offsetBytes + ", lengthBytes=" + lengthBytes + ", isPad=" + isPad + ")";
    }
}
